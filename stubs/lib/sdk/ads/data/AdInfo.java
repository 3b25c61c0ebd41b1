package lib.sdk.ads.data;

/**
 * Stand-in for the ad SDK's description of one ad that was loaded, shown or clicked.
 */
public class AdInfo {

    public int sdkType;

    /** SDK type reported by the mediation SDK (sdkType 100) for the ad it served. */
    public int innerSdkType;

    public boolean isDirect;

    public boolean isBidding;

    public int secondType;

    public String adPos;

    public int index;

    public String codeId;
}
