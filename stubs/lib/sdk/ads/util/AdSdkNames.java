package lib.sdk.ads.util;

import lib.sdk.ads.source.SdkTypeMapper;

/**
 * Stand-in for the ad SDK's names of its SDK types, used in stat actions.
 */
public class AdSdkNames {

    public static String getSdkName(int sdkType) {
        switch (sdkType) {
            case 1:
            case 2:
            case 4:
                return "sdk" + sdkType;
            case 100:
                return "gm";
            default:
                return "unknown";
        }
    }

    /** The mediation SDK's name joined with the name of the network that served the ad. */
    public static String getMixSdkName(int sdkType, int innerSdkType) {
        return getSdkName(sdkType) + "_" + getSdkName(SdkTypeMapper.map(innerSdkType));
    }
}
