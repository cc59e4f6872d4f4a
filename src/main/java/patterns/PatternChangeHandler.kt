package patterns

import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.lp.diary.time.lock.feature.lock.PatternLockActivity

/**
 * Pattern listener built as (tag, activity). Tag 16: unlock mode of PatternLockActivity, which
 * compares the drawn pattern with the stored one.
 */
class PatternChangeHandler(private val tag: Int, private val activity: PatternLockActivity) : OnPatternChangeListener {

    override fun onStart(view: PatternLockerView) {
    }

    override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
    }

    override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
        when (tag) {
            16 -> {
                if (PatternLockActivity.equalsIgnoreEmpty(activity, activity.savedPattern, hitIndexList)) {
                    activity.finishWithResult()
                } else {
                    // A wrong pattern is drawn in the error colour, with the error text shown.
                    view.h = true
                    view.invalidate()
                    activity.binder.paperError.setText(2131952844)
                    activity.binder.paperError.visibility = android.view.View.VISIBLE
                }
            }
        }
    }

    override fun onClear(view: PatternLockerView) {
    }
}
