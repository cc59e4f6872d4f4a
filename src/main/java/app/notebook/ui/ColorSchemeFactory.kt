package app.notebook.ui

import android.content.Context
import android.view.ContextThemeWrapper

/**
 * The themed context the notebook export dialogs build their widgets in: the platform's dark
 * Material theme for a dark dialog, the light one otherwise.
 */
object ColorSchemeFactory {
    fun create(context: Context, dark: Boolean): ContextThemeWrapper = ContextThemeWrapper(
        context,
        if (dark) android.R.style.Theme_Material_NoActionBar else android.R.style.Theme_Material_Light_NoActionBar,
    )
}
