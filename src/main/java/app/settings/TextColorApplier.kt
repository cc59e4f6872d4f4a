package app.settings

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.preview.backButton
import com.lp.diary.time.lock.feature.editor.preview.editButton
import com.lp.diary.time.lock.feature.editor.preview.menuButton

/**
 * Colours the preview's top bar for the page on screen: the diary's own text colour when it has
 * one, else the colour its background recommends; with neither the bar keeps its colours.
 */
object TextColorApplier {
    @JvmStatic
    fun apply(activity: Activity, textColor: String?, globalTextColor: String?) {
        val color = parse(globalTextColor) ?: parse(textColor) ?: return
        if (activity is DiaryPreviewActivity) {
            val binder = activity.binder
            listOf(binder.backButton, binder.editButton, binder.menuButton).forEach {
                it.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun parse(hex: String?): Int? {
        if (hex.isNullOrEmpty()) return null
        return try {
            Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
