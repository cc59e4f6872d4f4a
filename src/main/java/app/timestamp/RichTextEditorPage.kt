/*
 * Secondary tool panel that shows a two-column vertical grid and subscribes to the edit session's
 * content changes. getViewBinding inflates and attaches the list layout. initBinding then attaches
 * the grid and posts a task with the setup time. It also registers two observer callbacks, tagged
 * 1 and 0, that follow the hosting activity's lifecycle.
 */
package app.timestamp

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import app.ad.DiaryEditorViewModel
import app.callbacks.ObserverAdapter
import app.common.AppUtils
import contextutil.findActivity
import app.databinding.ListPanelBinding
import app.diary.sync.EditorMediaPresenter
import session.EditSessionHolder as EditorSession
import R.TaskRunnable
import app.text.state.EditorStateModel
import app.ui.holder.StickerAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import java.util.Date

class RichTextEditorPage(
    context: Context,
    val stateModel: EditorStateModel,
    val editContent: RichTextEditorView,
    val richEditorPresenter: EditorMediaPresenter,
    val viewModel: DiaryEditorViewModel,
) : BaseToolSecondardPage<ListPanelBinding>(context) {

    lateinit var presenter: StickerAdapter
    override fun getTitleName(): String = AppUtils.context.resources.getString(R.string.rich_editor_text)

    override fun getViewBinding(): ListPanelBinding {
        // Inflated with attachToRoot false and added by hand, so the binding is built from the
        // inflated root itself.
        val rootView = LayoutInflater.from(context).inflate(R.layout.list_panel, this, false)
        addView(rootView)
        return ListPanelBinding.bind(rootView)
    }

    override fun initBinding() {
        super.initBinding()

        // Captured once, so the posted task gets the time the panel was set up rather than the
        // time it runs.
        val date = Date()
        GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false).run {
            mViewBinding?.recyclerView?.setLayoutManager(this)
            // Posted, so the task runs on a later main-thread pass after the layout manager is
            // set.
            mViewBinding?.recyclerView?.post(TaskRunnable(this@RichTextEditorPage, 4, date))
        }

        (context.findActivity() as? AppCompatActivity)?.let { activity ->
            EditorSession.current?.viewModel?.contentObserver?.observe(
                activity,
                ObserverAdapter(4, PageObserverCallback(this, 1))
            )
        }

        (context.findActivity() as? AppCompatActivity)?.let { activity ->
            EditorSession.current?.viewModel?.contentObserver?.observe(
                activity,
                ObserverAdapter(4, PageObserverCallback(this, 0))
            )
        }
    }
}

/** The edit session's view model, as this page reads it. */
private val diary.session.DiaryEditSession.viewModel get() = model
