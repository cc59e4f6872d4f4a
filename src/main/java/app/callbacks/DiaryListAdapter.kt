/*
 * Binds each Diary to one page of a RecyclerView shown by a DiaryPreviewActivity. A bind releases
 * the holder, rebuilds its rich-text editor and sets its content margins from the window insets.
 * It then swaps in a new status-bar observer for that holder and builds a fresh
 * DiaryEditorViewModel wired to a draft saver, a media presenter and header info. The diary data
 * itself is inserted in a posted task that runs after the bind returns. Recycling a holder
 * releases it again.
 */
package app.callbacks

import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.camera.core.impl.I_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.ad.DiaryEditorViewModel
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.preview.bgView
import com.lp.diary.time.lock.feature.editor.preview.loadingLayoutWrapper
import com.lp.diary.time.lock.feature.editor.preview.resetTimerWrapper
import app.diary.util2.DiaryUtils
import app.diary.sync.DiaryBackupHelper
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.EditorBinding as EditorHeaderInfo
import app.diary.sync.EditorMediaPresenter
import app.databinding.GuidePagerBinding

/**
 * The activity is the lifecycle owner for every LiveData observer registered here, and binder
 * supplies the shared views passed to DiaryBackupHelper.
 */
internal class DiaryListAdapter(
    val activity: DiaryPreviewActivity,
    val diaries: List<Diary>,
    private val mScope: kotlinx.coroutines.CoroutineScope,
    private val binder: GuidePagerBinding,
    private val curStatusBarHeightLiveData: MutableLiveData<Any?>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = diaries.size

    /**
     * Holds one status-bar observer per holder, so a rebound holder's earlier observer can be
     * found and removed.
     */
    private val statusBarObservers = HashMap<RecyclerView.ViewHolder, Observer<Any?>>()





    /**
     * Rebuilds the whole page state for the diary at position, because holders are reused across
     * diaries.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DiaryViewHolder
        val diary = diaries[position]
        // Calls release before binding, the same step onViewRecycled takes, so every bind starts
        // from that released state whether or not the holder was recycled.
        viewHolder.release()
        diary.id

        DiaryUtils.logWarning("DiaryViewHolder"
            ,"DiaryViewHolder bind diary:$diary")
        val richTextEditorView = viewHolder.richTextEditorView
        // Clears the old diary's rendered items before the new diary is inserted; the editor's title
        // view goes back first in the list, where the title block is loaded, read-only so that only a
        // diary with a title shows it.
        richTextEditorView.allRichItemLayout?.removeAllViews()
        richTextEditorView.allRichItemLayout?.addView(richTextEditorView.titleView, 0)
        richTextEditorView.titleView?.setEditable(false)
        var statusBarHeight: Int? = null
        // On API 30 and later the height comes from the root window insets, which are null before
        // the decor view is attached, so it can be null and the top margin is left unchanged.
        // Earlier versions read the platform dimen "status_bar_height" and use 0 if it is not
        // found.
        statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = activity.window.decorView.rootWindowInsets
            insets?.getInsets(WindowInsets.Type.statusBars())?.top
        } else {
            var result = 0
            val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = activity.resources.getDimensionPixelSize(resourceId)
            }
            Log.e("getStatusBarHeight", "" + result)
            result
        }

        if(statusBarHeight!=null){
            DiaryUtils.logWarning("softinput2","bind statusBarHeight:$statusBarHeight  !!!!")
            // The margin is written only when it differs from I_2.g(50, statusBarHeight), so a
            // repeated bind with the same height leaves the layout params untouched.
            if((viewHolder.contentView.layoutParams as ConstraintLayout.LayoutParams).topMargin!= I_2.g(50, statusBarHeight)){
                (viewHolder.contentView.layoutParams as ConstraintLayout.LayoutParams).topMargin= I_2.g(50, statusBarHeight)
            }
        }
        var navigationBarHeight:Int? = null
        // Below API 30 this stays null, so the bottom margin is never set on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insets = activity.window.decorView.rootWindowInsets
            navigationBarHeight = insets?.getInsets(WindowInsets.Type.navigationBars())?.bottom
        }

        if(navigationBarHeight!=null){
            DiaryUtils.logWarning("softinput2","bind navigationBarHeight:$navigationBarHeight  !!!!")
            if((viewHolder.contentView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin!= navigationBarHeight){
                (viewHolder.contentView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin= navigationBarHeight!!

            }
        }

        // The activity is the lifecycle owner, so the holder's previous observer is removed
        // here when the holder is bound again.
        val statusBarObserver = ObserverAdapter(0, StatusBarHeightObserver(diary, 0, viewHolder))
        statusBarObservers.put(viewHolder, statusBarObserver)?.let { curStatusBarHeightLiveData.removeObserver(it) }
        curStatusBarHeightLiveData.observe(activity, statusBarObserver)


        // 创建DiaryEditorViewModel
        val viewModel = DiaryEditorViewModel(LockTimeApplication.instance!!)
        // Each bind makes a new view model, and the holder keeps a reference to it; the saver,
        // presenter, header info and observers below all share this one instance and the same
        // editor.
        viewHolder.viewModel=viewModel
        // Tags the editor with the diary's uuid.
        richTextEditorView.setNewTag(diary.uuid)
        val diaryUtils = DiaryDraftSaver(activity, richTextEditorView, viewModel, mScope)
        var diaryEditorMetaData: EditorMediaPresenter = EditorMediaPresenter(mScope,
            viewHolder.metaLayoutView, viewHolder.richTextEditorView, activity, diaryUtils, viewModel, null)
        val editorHeaderInfo = EditorHeaderInfo(null, diaryUtils, richTextEditorView)

        // The content view is set up and the header info bound before the observers are attached
        // and the data is inserted.
        diaryEditorMetaData.setupContentView(richTextEditorView, activity)
        editorHeaderInfo.bindOutInfoGetter(diary)

        // 设置UI观察者（背景和媒体显示）
        DiaryBackupHelper.bindEditorObservers(
            activity,
            viewModel,
            richTextEditorView,
            viewHolder.bgView,
            binder.bgView,
            binder.resetTimerWrapper,
            binder.loadingLayoutWrapper,
            null,
            null,
            null,
            null,
            true
        )

        // 设置固定布局
        DiaryBackupHelper.bindHeadLayout(
            activity = activity,
            viewModel = viewModel,
            richTextEditorView = richTextEditorView,
            metaLayoutView=viewHolder.metaLayoutView,
            layoutTime = null
        )

        // post defers insertion to the view's message queue. The isDismiss check skips it if the
        // holder was dismissed in between, and the cursor is restored only after the data is
        // inserted.
        richTextEditorView.post {
            if (!viewHolder.isDismiss) {
               viewModel.insertDiaryData(diary)
               // The page lists the diary's comments below its content, as DiaryRefresher does after a change.
               richTextEditorView.addReviewFooter(diary, app.wrapper.DispatchAdapter(2, activity))
               // The page opened on was selected before its layout (DiaryPageCallback found no view then).
               if (activity.currentDiary?.uuid == diary.uuid) activity.editorView = richTextEditorView
               diaryUtils.restoreSelectionAndCursorController()
            }
        }

        // A new dismiss observer is attached on every bind, owned by the activity and tied to this
        // holder.
        viewModel.dismissLiveData.observe(activity, ObserverAdapter(0, EditorHostTask(0, viewHolder)))
    }



    /**
     * Inflates diary_item without attaching it to the parent, as RecyclerView requires, and gives
     * the holder this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.diary_item, parent, false)
         val holder = DiaryViewHolder(    this,view)
        return holder
    }
    // 在RecyclerView回收ViewHolder时调用

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Releases the holder before super, so it holds no diary state while it waits in the pool.
        val viewHolder = holder as DiaryViewHolder
        viewHolder.release()
        super.onViewRecycled(holder)
    }

}
