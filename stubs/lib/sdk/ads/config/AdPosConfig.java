package lib.sdk.ads.config;

import java.util.List;

/**
 * Stand-in for the ad SDK's ad position config: a mode, the ad types (sources) tried in order, and a count.
 */
public class AdPosConfig {

    public final int mode;

    public final List<AdTypeItem> sources;

    public final int count;

    public AdPosConfig(int mode, List<AdTypeItem> sources, int count) {
        this.mode = mode;
        this.sources = sources;
        this.count = count;
    }

    /** One source of a position: the ad type and its weight. */
    public static class AdTypeItem {

        public final String adType;

        public final int weight;

        public AdTypeItem(String adType, int weight) {
            this.adType = adType;
            this.weight = weight;
        }
    }
}
