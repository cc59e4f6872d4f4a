/*
 * Receives a picked date and updates the shared start and end refs, then redraws the range labels
 * through showRange, which runs in both branches of each mode. Mode 1 treats the pick as a new
 * start. Mode 0 writes endOfMonth of the pick into the ref held as startTime.
 */
package app.diary.dispatch

import android.widget.TextView
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import kotlin.jvm.internal.Ref

class PhotoWallDateCallback(
    private val startTime: Ref.LongRef,
    private val endTime: Ref.LongRef,
    private val label: TextView,
    private val activity: PhotoWallActivity,
    private val endLabel: TextView,
    private val mode: Int
) : (Long) -> Unit {

    override fun invoke(p1: Long) {
        val s=p1
        when (mode) {
            0 -> {
                startTime.element = PhotoWallActivity.Companion.endOfMonth(s)

                // If endTime is after the new value, it becomes startOfMonth of that value;
                // showRange then gets endTime first and startTime second.
                if (endTime.element > startTime.element) {
                    endTime.element = PhotoWallActivity.Companion.startOfMonth(startTime.element)
                    PhotoWallActivity.Companion.showRange(activity, endTime, startTime, label, endLabel)
                } else {
                    PhotoWallActivity.Companion.showRange(activity, endTime, startTime, label, endLabel)
                }
            }

            else -> {
                // The start becomes startOfMonth of the pick.
                startTime.element = PhotoWallActivity.Companion.startOfMonth(s)

                // An end earlier than the new start is replaced by endOfMonth of the start;
                // showRange gets startTime first.
                if (endTime.element < startTime.element) {
                    endTime.element = PhotoWallActivity.Companion.endOfMonth(startTime.element)
                    PhotoWallActivity.Companion.showRange(activity, startTime, endTime, label, endLabel)
                } else {
                    PhotoWallActivity.Companion.showRange(activity, startTime, endTime, label, endLabel)
                }
            }
        }
    }
}
