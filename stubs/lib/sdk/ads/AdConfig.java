package lib.sdk.ads;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lib.sdk.ads.config.AdCodeConfig;
import lib.sdk.ads.config.AdPosConfig;
import lib.sdk.ads.data.AdInfo;

/**
 * Stand-in for the ad SDK's configuration interface, which the app implements: ad positions, the SDK code ids
 * of each ad type, the SDK's start, and the show/click/close/load events it reports back.
 */
public interface AdConfig {

    void onAdShow(AdInfo info);

    void onAdClick(AdInfo info);

    void onAdClose(AdInfo info);

    void onAdLoad(AdInfo info);

    Map<String, AdPosConfig> getAdPosConfigs();

    List<AdCodeConfig> getAdTypeConfigs(String adType);

    JSONObject getStrategyConfig();

    JSONObject getStyleConfig();

    JSONObject getExtraConfig();

    JSONObject getSdkConfig();

    JSONObject getRequestConfig();

    boolean shouldSkip(String adPos);

    boolean isGeneralPos(String adPos);

    boolean isLockScreenPos(String adPos);

    boolean isGlobalMode();

    boolean isReady();

    boolean isSwitchOn();

    void onStart(boolean preload);

    void reportStat(String statType, String action);

    long getInstallTime();
}
