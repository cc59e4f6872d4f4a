/*
 * Handles a device location reply for one request id and takes the first candidate as the
 * session's address when nothing has been chosen yet.
 */
package com.lp.diary.time.lock.feature.location

import android.os.SystemClock

internal class LocationFixCallback(
    val session: DiaryLocationSession,
    val requestId: Int
) : (LocationResult?, DeviceLocationProvider.Failure?) -> Unit {
    override fun invoke(fix: LocationResult?, failure: DeviceLocationProvider.Failure?) {
        val vm = session
        // Loading ends for every current reply; a stale one leaves it untouched.
        if (requestId != vm.requestId) {
            return
        }
        vm.isLoading.value = false
        // A reply never overwrites a result that is already ready or an address that is already
        // shown.
        if (requestId != vm.requestId || vm.resultReady || vm.locationLiveData.value != null) {
            return
        }
        if (fix != null) {
            vm.lastSnapshot = fix.fix
            // elapsedRealtime counts from boot and ignores wall-clock changes, so the snapshot's
            // age stays measurable.
            vm.lastSnapshotTime = SystemClock.elapsedRealtime()
            vm.addressStatus.value = fix.addressStatus
            vm.locationLiveData.value = fix.candidates.firstOrNull()
            vm.resultReady = true
        }
    }
}
