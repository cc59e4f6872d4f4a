/*
 * Inflates item_theme_banner for every page and hands the drawing to the ThemeBinder's applyTheme.
 * Null items bind nothing. Kind 0 passes 0.85 as both scale arguments. Any other kind first posts
 * a ViewActionTask on the item view, then passes 1 and 0.85.
 */
package app.theme

import android.content.Context
import app.view.ViewActionTask
import com.lp.diary.time.lock.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/** Binds theme previews to the banner pages; [kind] selects the scale used for the bound page. */
class ThemeBannerAdapter(
    val context: Context,
    val mockThemeHomePagePresenter: ThemeBinder,
    val kind: Int,
) : BaseBannerAdapter<ThemeColors>() {
    val scaleFactor: Float = 0.85f

    override fun getLayoutId(viewType: Int): Int = R.layout.item_theme_banner

    override fun onBindItem(holder: BaseViewHolder<ThemeColors>, item: ThemeColors?, position: Int) = when (kind) {
        0 -> {
            item?.let { mockThemeHomePagePresenter.applyTheme(context, holder.itemView, it, scaleFactor, position, scaleFactor) }
            Unit
        }
        else -> {
            item?.let {
                val view = holder.itemView
                // The task is posted, so it runs after applyTheme below has returned.
                view.post(ViewActionTask(1, view))
                mockThemeHomePagePresenter.applyTheme(context, view, it, 1f, position, scaleFactor)
            }
            Unit
        }
    }
}
