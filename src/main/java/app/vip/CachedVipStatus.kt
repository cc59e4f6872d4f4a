/*
 * Holds a cached VipStatusResult together with a Long timestamp.
 */
package app.vip

data class CachedVipStatus(
    val vipStatus: VipStatusResult,
    val timestamp: Long
)
