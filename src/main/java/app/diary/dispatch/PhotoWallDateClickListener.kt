/*
 * Opens the photo wall date picker for one end of a range and hands the pick to a
 * PhotoWallDateCallback that shares the same refs, labels and activity. The two public
 * constructors take the same arguments in a different order: the first yields mode 0 and the
 * second yields mode 1.
 */
package app.diary.dispatch

import android.view.View
import android.widget.TextView
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import kotlin.jvm.internal.Ref
import kotlin.math.max

class PhotoWallDateClickListener private constructor(
    private val mode: Int,
    private val activity: PhotoWallActivity,
    private val startTime: Ref.LongRef,
    private val endTime: Ref.LongRef,
    private val startLabel: TextView,
    private val endLabel: TextView
) : View.OnClickListener {
    constructor(activity: PhotoWallActivity, startTime: Ref.LongRef, endTime: Ref.LongRef, startLabel: TextView, endLabel: TextView)
            :this(0, activity, startTime, endTime, startLabel, endLabel)

    constructor(startTime: Ref.LongRef, endTime: Ref.LongRef, activity: PhotoWallActivity, startLabel: TextView, endLabel: TextView) :
            this(1, activity, startTime, endTime, startLabel, endLabel)


    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Mode 0 opens at the current start with null as the second argument, and pairs
                // with callback mode 1.
                activity.showDatePicker(
                    startTime.element,
                    null,
                    PhotoWallDateCallback(startTime, endTime, startLabel, activity, endLabel, 1)
                )
            }

            else -> {
                // Mode 1 opens at the later of the two refs, passes endTime as the second
                // argument, and pairs with callback mode 0.
                activity.showDatePicker(
                    max(startTime.element, endTime.element),
                    endTime.element,
                    PhotoWallDateCallback(startTime, endTime, startLabel, activity, endLabel, 0)
                )
            }
        }
    }
}
