package funpanel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Holds the panel that the editor toolbar opens below the editor (backgrounds, to-do list, fun
 * page). One page is shown at a time, as the only child of the panel's page container.
 */
class FunPagePresenter(private val activity: AppCompatActivity) {

    val panelView: PanelView by lazy { PanelView(activity) }

    /** The view the toolbar places in its panel area. */
    val panelContainer: ViewGroup get() = panelView

    fun isShowing(): Boolean =
        panelView.visibility == View.VISIBLE && panelView.parent != null && panelView.pageContainer.childCount > 0

    /** Replaces the page shown in the panel and makes the panel visible. */
    fun showPage(page: View) {
        val container = panelView.pageContainer
        container.removeAllViews()
        (page.parent as? ViewGroup)?.removeView(page)
        container.addView(page, FrameLayout.LayoutParams(-1, -1))
        panelView.visibility = View.VISIBLE
    }

    fun hide() {
        panelView.pageContainer.removeAllViews()
        panelView.visibility = View.GONE
    }

    class PanelView(context: Context) : FrameLayout(context) {
        val pageContainer: FrameLayout = FrameLayout(context).also { addView(it, LayoutParams(-1, -1)) }
    }
}
