/*
 * Stores a value from a picker in the custom mood creation activity, with index choosing which
 * field the untyped value is cast to.
 */
package app.mood2

import com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity

class CustomMoodCallback(activity: CustomMoodCreateActivity, index: Int) :
    (Any?) -> Unit {
    val index: Int = index
    val activity: CustomMoodCreateActivity = activity

    /**
     * A value of the wrong type for index throws ClassCastException, and any index other than 0 or
     * 1 is handled as an icon.
     */
    override fun invoke(value: Any?) {
        val activity = this.activity
        // Index 0 stores the score without rebuilding the preview. Colour and
        // icon changes reload the preview icon.
        when (index) {
            0 -> activity.moodScore = value as Float
            1 -> {
                val color = value as ColorItem
                activity.selectedColor = color
                activity.loadPreviewIcon()
            }

            else -> {
                val icon = value as IconItem
                activity.selectedIcon = icon
                activity.loadPreviewIcon()
            }
        }
    }
}
