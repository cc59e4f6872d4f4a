/*
 * Holds a location snapshot whose address parts, coordinates, coordinate system and accuracy all
 * default to null, and checks it two ways. isValidPosition tolerates missing data, while
 * hasValidCoordinates demands usable coordinates, which distanceMeters needs on both points.
 */
package com.lp.diary.time.lock.feature.location

import com.squareup.moshi.JsonClass
import kotlin.math.absoluteValue
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 位置快照。逻辑位置身份保存在 [LocationSelection.placeUuid]；
 * 所有文本与坐标都只是当前位置的快照。[coordinateSystem] 只表示 [latitude]/[longitude] 所用坐标系。
 */
@JsonClass(generateAdapter = true)
public data class LocationSnapshot(
    val formattedAddress: String? = null,
    val countryCode: String? = null,
    val administrativeArea: String? = null,
    val subAdministrativeArea: String? = null,
    val locality: String? = null,
    val subLocality: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val coordinateSystem: String? = null,
    val accuracyMeters: Double? = null
) {
  /**
   * A null field passes its checks because `?.` yields null and null != false. Present values must
   * keep latitude within ±90 and longitude within ±180, and accuracy must be finite and
   * non-negative. The two coordinates must be both present or both absent.
   */
  val isValidPosition: Boolean
    get() = latitude?.isFinite() != false &&
        latitude?.absoluteValue?.let { it <= 90.0 } != false &&
        longitude?.isFinite() != false &&
        longitude?.absoluteValue?.let { it <= 180.0 } != false &&
        (latitude == null) == (longitude == null) &&
        accuracyMeters?.isFinite() != false &&
        accuracyMeters?.let { it >= 0.0 } != false

  /**
   * A null or unlisted coordinateSystem, such as lower-case "wgs84", makes this false even when
   * the coordinates are good.
   */
  val hasValidCoordinates: Boolean
    get() {
      val lat = latitude ?: return false
      val lng = longitude ?: return false
      return lat.isFinite() && lng.isFinite() &&
          lat.absoluteValue <= 90.0 &&
          lng.absoluteValue <= 180.0 &&
          coordinateSystem in listOf("WGS84", "GCJ02")
    }

  /** only considered possible when both points carry coordinates in the same coordinate system */
  fun distanceMeters(other: LocationSnapshot): Double? {
    if (!hasValidCoordinates || !other.hasValidCoordinates || coordinateSystem != other.coordinateSystem) return null
    val deltaLatitude = (latitude!! - other.latitude!!) * 3.141592653589793 / 180.0
    val deltaLongitude = (longitude!! - other.longitude!!) * 3.141592653589793 / 180.0
    // Haversine distance with a radius of 6371000 m; coerceIn stops rounding from pushing the asin
    // argument past 1, which would give NaN. Example: points 1 degree apart in latitude only give
    // about 111195 m.
    return 2.0 * 6371000.0 * asin(sqrt((sin(deltaLatitude / 2.0).pow(2.0) +
        cos(latitude * 3.141592653589793 / 180.0) * cos(other.latitude * 3.141592653589793 / 180.0) *
        sin(deltaLongitude / 2.0).pow(2.0)).coerceIn(0.0, 1.0)))
  }
}
