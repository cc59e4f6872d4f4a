/*
 * Runs one of two jobs chosen by kind. With kind 0 the target is a BackupFlow, and every listener
 * receives an ApiResponse built from startTime and stopTime. Any other kind treats the target as
 * an ActionEvent and stops it. The state, mapped through StringFormat.ordinal, picks a branch. In
 * the stopping branch the event moves to state 4 and startStopTimeRange is closed; then it either
 * calls onStopped at once or sets stopPending and schedules a DeferredTask after 1000 ms.
 */
package app.garrofen.upload

import android.util.Range
import app.diary.ActionEvent
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import layout.PreferenceFactory
import tasks.DeferredTask
import text.StringFormat
import java.util.concurrent.TimeUnit

class StateRunnable (val target: Any,
                     val startTime :Long,
                     val stopTime :Long,
                     val kind:Int) : Runnable {

  override fun run() {
    when (kind) {
        0-> {
            target as BackupFlow
            val list = target.listeners
            for (listener in list) {
                listener.accept(ApiResponse(startTime,stopTime))
            }
        }

        else-> {
            target as ActionEvent
            val currentState: Int = target.state
            var expectedStopTime = stopTime
            // stopTime serves as the fallback current time, while the constructor's startTime
            // becomes the requested stop time below.
            val now: Long = expectedStopTime
            when (StringFormat.ordinal(currentState)) {
                0, 3, 7 -> {}
                1, 2 -> {
                    val previousState = target.state
                    target.updateState(4)
                    // This local shadows the constructor's startTime, which is why the requested
                    // stop time is read through this.startTime.
                    val startTime = target.startStopTimeRange.lower
                    if (startTime == Long.MAX_VALUE) {
                        throw AssertionError("There should be a \"start\" before \"stop\"")
                    }
                    expectedStopTime = this.startTime
                    // -1 means no stop time was requested. Example: a requested 500 with a range
                    // start of 800 is logged and replaced by now; if now were 700, the check below
                    // would throw.
                    if (expectedStopTime != -1L) {
                        // The expected stop time is known.
                        if (expectedStopTime < startTime) {
                            w1_2.G(target.tag,"The expected stop time is less than the start time. Use current time as stop time.")
                            expectedStopTime = now
                        }
                    } else {
                        expectedStopTime = now
                    }
                    if (expectedStopTime < startTime) {
                        throw AssertionError("The start time should be before the stop time.")
                    }
                    target.startStopTimeRange = Range.create(startTime, expectedStopTime)
                    w1_2.k(target.tag,"Stop on ${AppUtils.formatDuration(expectedStopTime)}")
                    // previousState is the raw state, not the ordinal used by the switch.
                    if (previousState == 3 && target.pendingData != null) {
                        target.onStopped()
                    } else {
                        // Otherwise finish the stop after a 1000 ms timeout.
                        target.stopPending = true
                        target.stopTimeoutFuture = D1_2.v().schedule(DeferredTask(target, 2), 1000L, TimeUnit.MILLISECONDS)
                    }
                }
                4,
                5,
                -> target.updateState(1)
                6,
                8,
                -> throw IllegalStateException("Encoder is released")
                else -> throw IllegalStateException("Unknown state: " + PreferenceFactory.stateName(target.state))
            }
        }
    }
  }
}
