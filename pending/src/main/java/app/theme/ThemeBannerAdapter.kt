package app.theme

import android.content.Context
import app.view.ViewActionTask
import we.RecyclerAdapter
import we.RecyclerHolder

/** Binds theme previews to the banner pages; [kind] selects the scale used for the bound page. */
class ThemeBannerAdapter(
    val context: Context,
    val mockThemeHomePagePresenter: ThemeBinder,
    val kind: Int,
) : RecyclerAdapter<ThemeColors>() {
    val scaleFactor: Float = 0.85f

    override fun onBindItem(holder: RecyclerHolder, item: Any?, position: Int) = when (kind) {
        // Kind 0 passes scaleFactor (0.85) for both scale arguments.
        0 -> {
            (item as? ThemeColors)?.let { ThemeBinder.applyTheme(mockThemeHomePagePresenter, context, holder.itemView, it, scaleFactor, position, scaleFactor) }
            Unit
        }
        else -> {
            (item as? ThemeColors)?.let {
                val view = holder.itemView
                // Other kinds pass 1 for the first scale and queue a ViewActionTask on the page
                // view.
                view.post(ViewActionTask(1, view))
                ThemeBinder.applyTheme(mockThemeHomePagePresenter, context, view, it, 1f, position, scaleFactor)
            }
            Unit
        }
    }
}
