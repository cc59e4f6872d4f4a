/*
 * Pairs a drive type with an optional login exception; consume() returns true for exactly one
 * caller.
 */
package com.lp.diary.time.lock.data.cloud

import com.lp.common.cloud.data.webdav.DriveType
import java.util.concurrent.atomic.AtomicBoolean

class CloudLoginFailureEvent(
    val driveType: DriveType,
    val exception: Exception?
) {
    private val consumed = AtomicBoolean(false)

    fun consume(): Boolean = consumed.compareAndSet(false, true)
}
