/*
 * Holds the location editor's state at one moment, from page and selection to query text, names,
 * address flags, candidates and any failure.
 */
package com.lp.diary.time.lock.feature.editor.style

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection

data class EditorSnapshot(
    val page: DiaryScreen,
    val location: LocationSelection?,
    val query: String,
    val manual: String,
    val name: String,
    val supplement: Boolean,
    val fillMissingAddress: Boolean,
    val addressStatus: DeviceLocationProvider.AddressStatus,
    val candidates: List<*>,
    val failure: DeviceLocationProvider.Failure?,
) {
    /**
     * Prints every field in declaration order under the name Snapshot; candidates uses the list's
     * own toString.
     */
    override fun toString(): String =
        "Snapshot(page=$page, location=$location, query=$query, manual=$manual, name=$name" +
            ", supplement=$supplement, fillMissingAddress=$fillMissingAddress, addressStatus=$addressStatus" +
            ", candidates=$candidates, failure=$failure)"
}
