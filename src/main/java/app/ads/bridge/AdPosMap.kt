/*
 * Ad position configs keyed by position name; the map stays null until assigned.
 */
package app.ads.bridge

import lib.sdk.ads.config.AdPosConfig

/**
 * 广告位配置, AdConfigImpl 首次调用时填充
 */
object AdPosMap {
    var configs: HashMap<String, AdPosConfig>? = null
}
