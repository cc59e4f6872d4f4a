package funpanel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ad.DiaryEditorViewModel
import app.ad.EditorLambda
import app.databinding.ActivityDiaryEditorBinding
import app.diary.importer.CommonUtils
import app.diary.sync.EditorMediaPresenter
import app.panel.RichTextPanel
import app.text.state.EditorStateModel
import app.textpanel.TextPanelPage
import app.timestamp.RichTextEditorPage
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.funpage.FunPageItem
import com.lp.diary.time.lock.feature.editor.funpage.FunPageItems
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.panel.sticker.StickerPageView
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper.PickerType
import funpage.FunPageView
import tools.ToolsListener

/**
 * Holds the panel that the editor toolbar opens below the editor (backgrounds, to-do list, fun
 * page). One page is shown at a time, as the only child of the panel's page container, which sits
 * in the editor's panel frame. Every page gets [toolsListener], through which it edits the diary.
 */
class FunPagePresenter(
    val binder: ActivityDiaryEditorBinding,
    private val activity: AppCompatActivity,
    val stateModel: EditorStateModel,
    val viewModel: DiaryEditorViewModel,
    val mediaPresenter: EditorMediaPresenter,
    val toolsListener: ToolsListener,
) {

    val panelView: PanelView by lazy { PanelView(activity).also { binder.containerFrame.addView(it) } }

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
        FunPageItems.items.clear()
        panelView.pageContainer.removeAllViews()
        panelView.visibility = View.GONE
    }

    /**
     * The toolbar's add item: the fun page, whose entries open the other pages; its photo and
     * video entry opens the picker as the photo row's add tile does (MetaLayoutClickHandler 1).
     */
    fun showFunPage() {
        val editor = binder.editContent
        val items = listOf(
            FunPageItem(activity.getString(R.string.fun_page_photos_and_videos), false) {
                CommonUtils.launchPickerSafely(activity, PickerType.IMAGE_VIDEO, EditorLambda(activity as DiaryEditorActivity, 8))
                null
            },
            FunPageItem(activity.getString(R.string.dispatch_choose_bg), false) { BgSelectPage(activity, viewModel) },
            FunPageItem(activity.getString(R.string.post_list_sticker), false) { StickerPageView(activity) },
            FunPageItem(activity.getString(R.string.page_to_do_list), false) { TodoListPageView(activity) },
            FunPageItem(activity.getString(R.string.rich_editor_text), false) { RichTextEditorPage(activity, stateModel, editor, mediaPresenter, viewModel) },
            FunPageItem(activity.getString(R.string.rich_editor), false) { RichTextPanel(activity, stateModel, editor, mediaPresenter, viewModel) },
        )
        open(FunPageView(activity, items) { it.createPage()?.let(::open) })
    }

    /** The toolbar's font item: the text page (colour, size and alignment of the whole diary). */
    fun showTextPage() = open(TextPanelPage(activity, stateModel))

    private fun open(page: BaseToolSecondardPage<*>) {
        page.toolsListener = toolsListener
        showPage(page)
    }

    class PanelView(context: Context) : FrameLayout(context) {
        val pageContainer: FrameLayout = FrameLayout(context).also { addView(it, LayoutParams(-1, -1)) }
    }
}
