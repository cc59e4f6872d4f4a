package com.lp.diary.time.lock.feature.lock

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.github.ihsg.patternlocker.PatternLockerView

/**
 * View binding of activity_pattern_lock (PatternLockActivity), in the order onCreate looks the
 * views up.
 */
class ActivityPatternLockBinding(
    val rootLayout: ConstraintLayout,
    val biometricIcon: ImageView,
    val lockMessage: TextView,
    val paperError: TextView,
    val closeIcon: ImageView,
    val numericInput: NumericPasswordInputView,
    val numericContainer: ScrollView,
    val patternTitle: TextView,
    val securityQuestionText: TextView,
    val patternIcon: ImageView,
    val patternLocker: PatternLockerView,
    val container: LinearLayout,
    val switchMethodText: TextView,
    val settingPatternLocker: PatternLockerView,
    val secondaryContainer: ConstraintLayout,
    val titleText: TextView,
) : ViewBinding {
    /** The prompt line under the title, where pattern and PIN results are shown. */
    val tipText: TextView
        get() = lockMessage

    /** The locker used while a new pattern is being set. */
    val patternLockerView: PatternLockerView
        get() = settingPatternLocker

    override fun getRoot(): View = rootLayout
}
