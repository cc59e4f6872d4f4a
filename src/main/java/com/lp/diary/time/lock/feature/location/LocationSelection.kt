package com.lp.diary.time.lock.feature.location

/**
 * 位置选择状态。[placeUuid] 描述选择的保存地点；[position] 是当前的位置快照。
 */
data class LocationSelection(
    val placeUuid: String? = null,
    val name: String? = null,
    val position: LocationSnapshot = LocationSnapshot(),
    val approximate: Boolean = false
) {
  /**
   * Prefers a non-blank name, then a non-blank formattedAddress. Gives null when both are
   * blank or missing.
   */
  val displayName: String?
    get() = name?.takeIf { it.isNotBlank() } ?: position.formattedAddress?.takeIf { it.isNotBlank() }
}
