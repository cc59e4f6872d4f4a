/*
 * Passes NiftySlider value changes on to TimeLineDesignActivity, with one slider role per index
 * fixed at construction.
 */
package com.lp.diary.time.lock.feature.timeline.style

import app.background.CustomHomeBg
import com.litao.slider.BaseSlider
import com.litao.slider.NiftySlider

class TimeLineDesignSliderListener(
    private val index: Int,
    private val activity: TimeLineDesignActivity,
) : BaseSlider.OnValueChangeListener {

    override fun onValueChanged(slider: NiftySlider, sliderValue: Float, fromUser: Boolean) {
        // The float value is truncated, so 42.7 becomes 42. fromUser is ignored, so values set
        // from code are applied too.
        val value = sliderValue.toInt()
        when (index) {
            0 -> activity.setBgAlphaPercent(value, false)
            1 -> activity.setLineSpacingPercent(value, false)
            2 -> activity.setLetterSpacingPercent(value, false)
            else -> {
                // Any other index stores value / 100 in the activity's lineSpacing (42 gives
                // 0.42), passes that same fraction to CustomHomeBg.setItemBgAlpha and then
                // refreshes the preview.
                activity.lineSpacing = (value / 100.0f)
                CustomHomeBg.setItemBgAlpha(activity.lineSpacing, false)
                activity.refreshPreview()
            }
        }
    }
}
