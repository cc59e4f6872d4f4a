package app.callbacks

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BgView

/**
 * One page of the diary preview pager: the page's editor, its metadata row, its background and
 * the content container whose margins follow the system bars. [viewModel] is the page's view
 * model while a diary is bound; [isDismiss] is set once that view model asked to dismiss, so that
 * a pending insertion is skipped.
 */
internal class DiaryViewHolder(val adapter: DiaryListAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val richTextEditorView: RichTextEditorView = view.findViewById<RichTextEditorView>(R.id.editor_view) ?: findByType<RichTextEditorView>(view)
    val bgView: BgView = view.findViewById<BgView>(R.id.background_view) ?: findByType<BgView>(view)
    val metaLayoutView: MetaLayoutView = findByType<MetaLayoutView>(view)
    val contentView: View = view.findViewById<View>(R.id.contentView) ?: richTextEditorView

    var viewModel: DiaryEditorViewModel? = null
    var isDismiss = false

    /** Drops the bound diary's state: its view model, its rendered items and the dismiss mark. */
    fun release() {
        viewModel = null
        isDismiss = false
        richTextEditorView.allRichItemLayout?.removeAllViews()
    }

    private companion object {
        inline fun <reified T : View> findByType(view: View): T =
            find(view, T::class.java) ?: throw NullPointerException("Missing required view: " + T::class.java.simpleName)

        fun <T : View> find(view: View, type: Class<T>): T? {
            if (type.isInstance(view)) return type.cast(view)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    find(view.getChildAt(i), type)?.let { return it }
                }
            }
            return null
        }
    }
}

/**
 * Keeps a preview page's content clear of the system bars (observer of the activity's inset
 * heights): top margin 50 dp plus the status bar, bottom margin the navigation bar.
 */
internal class StatusBarHeightObserver(
    private val diary: com.lp.diary.time.lock.database.table.Diary?,
    @Suppress("unused") private val kind: Int,
    private val holder: DiaryViewHolder,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val metrics = value as? app.diary.sync.InsetHeight ?: return Unit
        app.diary.util2.DiaryUtils.logWarning("DiaryViewHolder", "DiaryViewHolder observe bind diary:$diary")
        val params = holder.contentView.layoutParams as? ViewGroup.MarginLayoutParams ?: return Unit
        val top = app.util5.AppUtils.dpToPx(50) + metrics.statusHeight
        var changed = false
        if (params.topMargin != top) {
            params.topMargin = top
            changed = true
        }
        if (params.bottomMargin != metrics.navigationHeight) {
            params.bottomMargin = metrics.navigationHeight
            changed = true
        }
        if (changed) holder.contentView.layoutParams = params
        return Unit
    }
}

/** A preview page's reaction to its view model's dismiss event (kind 0): the page is marked dismissed. */
internal class EditorHostTask(@Suppress("unused") private val kind: Int, private val holder: DiaryViewHolder) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        holder.isDismiss = true
        return Unit
    }
}
