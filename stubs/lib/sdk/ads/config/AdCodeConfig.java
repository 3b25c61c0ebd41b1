package lib.sdk.ads.config;

/**
 * Stand-in for the ad SDK's code config: one SDK type and the code id the app holds with that SDK.
 */
public class AdCodeConfig {

    public final int sdkType;

    public final String codeId;

    public AdCodeConfig(int sdkType, String codeId) {
        this.sdkType = sdkType;
        this.codeId = codeId;
    }
}
