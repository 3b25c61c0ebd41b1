package com.ludashi.function.msa;

/**
 * Stand-in for the device's OAID provider (MSA SDK), which this host has not: it answers the OAID that was
 * given to it, or null.
 */
public class OaidHelper {

    private static final OaidHelper INSTANCE = new OaidHelper();

    public String oaid;

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    public String getOaid() {
        return oaid;
    }
}
