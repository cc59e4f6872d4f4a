/*
 * Starts a theme preview bind. It scales the shadow container by scale, passes it the theme
 * background color, and stamps the view with a new token. It then posts ThemeBindTask to finish
 * the bind after layout.
 */
package app.theme

import android.content.Context
import android.view.View
import com.lihang.ShadowLayout
import com.lp.diary.time.lock.R

class ThemeBinder {

    var version = 0L

    fun applyTheme(
        context: Context,
        view: View,
        theme: ThemeColors,
        scale: Float,
        contentMode: Int,
        contentScale: Float
    ) {
        val shadowLayout = view.findViewById<ShadowLayout>(R.id.shadow_container)
        if (shadowLayout != null) {
            shadowLayout.scaleX = scale
            shadowLayout.scaleY = scale
            shadowLayout.e(theme.backgroundColor)
        }
        // Each call raises version by one, so the latest bind on this binder always holds the
        // highest token.
        val viewTimestamp = version + 1L
        version = viewTimestamp
        // the token lets the posted task detect that the view was bound again in the meantime
        view.setTag(1096179186, viewTimestamp)

        view.post(ThemeBindTask(view, viewTimestamp, this, context, theme, contentMode, contentScale))
    }
}
