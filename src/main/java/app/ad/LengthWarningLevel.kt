package app.ad

import com.lp.diary.time.lock.R

/**
 * How long a diary has grown, from the first hint to the hard limit, with the hint's text and its
 * colour on light and on dark backgrounds.
 */
enum class LengthWarningLevel(val messageRes: Int, val lightBgColorRes: Int, val darkBgColorRes: Int) {
    PERFORMANCE(R.string.diary_length_hint_performance, R.color.length_hint_warn_light, R.color.length_hint_warn_dark),
    EDIT_RISK(R.string.diary_length_hint_edit_risk, R.color.length_hint_warn_light, R.color.length_hint_warn_dark),
    NEAR_LIMIT(R.string.diary_length_hint_near_limit, R.color.length_hint_error_light, R.color.length_hint_error_dark),
    OVER_LIMIT(R.string.diary_length_hint_over_limit, R.color.length_hint_error_light, R.color.length_hint_error_dark),
}
