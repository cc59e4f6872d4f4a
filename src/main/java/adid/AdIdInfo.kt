/*
 * Holds an advertising ID and whether ad tracking is limited.
 */
package adid

public data class AdIdInfo(
    val adId: String,
    val limitAdTrackingEnabled: Boolean,
) {
    override fun toString(): String = "AdId: adId=$adId, isLimitAdTrackingEnabled=$limitAdTrackingEnabled"
}
