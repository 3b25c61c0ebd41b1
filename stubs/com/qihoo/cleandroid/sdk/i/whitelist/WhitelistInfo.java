package com.qihoo.cleandroid.sdk.i.whitelist;

/**
 * Stand-in for the clean SDK's whitelist entry: the package that the process clean leaves alone.
 */
public class WhitelistInfo {

    public String packageName;

    public WhitelistInfo(String packageName) {
        this.packageName = packageName;
    }
}
