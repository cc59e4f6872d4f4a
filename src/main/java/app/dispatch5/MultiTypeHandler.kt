package app.dispatch5

import kotlinx.coroutines.launch
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.FrameLayout
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedOutputSizeQuirk
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.internal.compat.quirk.ImageCaptureFailedForSpecificCombinationQuirk
import androidx.camera.core.internal.compat.quirk.PreviewGreenTintQuirk
import androidx.paging.Pager
import androidx.paging.PagingSource
import app.bridge2.DiaryDao
import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks
import app.common.util.AppContextProvider
import app.data.SyncErrorRecorder
import app.debug.StackTraceFilter
import app.diary.importer.NotebookImportUtils
import app.diary.util2.DiaryUtils
import app.dispatch2.TaggedDispatcher
import app.dispatch3.DispatchingCallback
import androidx.work.impl.Processor as DatabaseHolder
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import layout.PreferenceFactory as LogUtils
import app.media.preview.MaxHeightListLayout
import app.notebook.ui.SafeInvokeAction
import androidx.paging.PagingConfig as PageSource
import app.panel.PanelActionHandler
import app.panel.RichTextPanel
import app.panel.DelayedRefreshCoroutine
import app.progress.ProgressSteps
import app.progress2.ProgressDetail
import app.progress2.ProgressListener
import app.calveno.ItemGroup
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.calveno.binding.GroupBinding
import app.common2.FallbackProvider
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchToggleListener
import app.util.Helpers
import app.util7.AppUtils
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import app.wrap.CallbackHolder
import app.wrap.LiteralSplitter
import camera.CameraInitializer
import com.airbnb.lottie.k_2
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.api.client.util.StreamingContent
import com.google.common.collect.ImmutableList
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feature.editor.style.DiaryScreen
import com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel
import com.lp.diary.time.lock.feature.sync.SyncWorker
import com.lp.diary.time.lock.feature.timeline.TimelineFlow
import com.luck.picture.lib.entity.LocalMedia
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import richeditor.view.HyperTextEditorView
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref

/**
 * A callback whose slots hold other types fails with ClassCastException at the first cast, so each
 * use must go with the constructor that fills target and delegate the way that callback reads
 * them.
 */
class MultiTypeHandler : ViewListener, ProgressListener, SwitchToggleListener {
    @JvmField
    val type: Int
    @JvmField
    var target: Any? = null
    @JvmField
    var delegate: Any? = null

    constructor(type: Int) {
        this.type = type
    }

    /**
     * The argument called target is stored in delegate, and the one called delegate is stored in
     * target.
     */
    constructor(type: Int, target: Any?, delegate: Any?, cameraProjection: Boolean) {
        this.type = type
        this.delegate = target
        this.target = delegate
    }

    constructor(target: Any?, type: Int, delegate: Any?) {
        this.type = type
        this.target = target
        this.delegate = delegate
    }

    /**
     * Builds a paging pipeline over the DAO: PagingConfig(12) sets a page size of 12, the pager
     * starts with a null initial key, and delegate ends up holding a TimelineFlow that wraps the
     * pager's flow.
     */
    constructor(diaryDao: DiaryDao) {
        this.type = 16
        this.target = diaryDao
        val pageSource = PageSource(12)
        val cloudSwitchTask = CloudSwitchTask(21, this)
        @Suppress("UNCHECKED_CAST")
        val pager = Pager(pageSource, null) { cloudSwitchTask() as PagingSource<Any, Any> }
        this.delegate = TimelineFlow(pager.flow, 1)
    }

    constructor(target: Array<StackTraceFilter>) {
        this.type = 7
        this.target = target
        this.delegate = FallbackProvider(8)
    }

    /**
     * Either quirk lookup can give null when that quirk is not present, so both slots may be null.
     */
    constructor() {
        this.type = 3
        this.target = (CameraInitializer.config.get(ImageCaptureFailedForSpecificCombinationQuirk::class.java) as ImageCaptureFailedForSpecificCombinationQuirk?)
        this.delegate = (CameraInitializer.config.get(PreviewGreenTintQuirk::class.java) as PreviewGreenTintQuirk?)
    }

    /**
     * Only type 21 reads the quirk and splits the string. Every other type keeps the string in
     * target and starts with an empty LinkedHashMap, which iterates in insertion order.
     */
    constructor(target: String, type: Int) {
        this.type = type
        if (type == 21) {
            this.target = (DeviceQuirks.get(ExtraSupportedOutputSizeQuirk::class.java) as ExtraSupportedOutputSizeQuirk?)
            this.delegate = LiteralSplitter(target)
        } else {
            this.delegate = LinkedHashMap<Any?, Any?>()
            this.target = target
        }
    }

    constructor(target: ImmutableList<*>, delegate: IntArray) {
        this.type = 22
        // copyOf gives an immutable snapshot, so later changes to a mutable source list do not
        // show through target.
        this.target = ImmutableList.copyOf(target)
        this.delegate = delegate
    }

    constructor(target: SyncWorker, delegate: String, progressListener: SyncErrorRecorder) {
        this.type = 15
        this.target = target
        // The delegate string argument is not stored. The recorder goes into delegate.
        this.delegate = progressListener
    }

    /**
     * Both branches drop the detail and pass only the float to onProgress.
     */
    override fun onProgressDetail(progress: Float, detail: ProgressDetail?) {
        when (this.type) {
            10 -> {
                onProgress(progress)
            }
            else -> {
                onProgress(progress)
            }
        }
    }

    /**
     * For type 10, the sentinel values -1 to -4 are forwarded unchanged. Any other value is
     * recorded as the progress of step 1, and the listener gets the weighted total from
     * ProgressSteps instead. Every other type throws IllegalStateException from error().
     */
    override fun onProgress(progress: Float) {
        when (this.type) {
            10 -> {
                val listener = this.target as ProgressListener
                // Each sentinel is an integral float, so it widens to double exactly and equality
                // comparison works.
                if (progress.toDouble() == -1.0) {
                    listener.onProgress(progress)
                } else if (progress.toDouble() == -2.0) {
                    listener.onProgress(progress)
                } else if (progress.toDouble() == -3.0) {
                    listener.onProgress(progress)
                } else if (progress.toDouble() == -4.0) {
                    listener.onProgress(progress)
                } else {
                    val progressSteps = this.delegate as ProgressSteps
                    progressSteps.setStepProgress(progress, 1)
                    listener.onProgress(progressSteps.weightedProgress())
                }
            }
            else -> error("tag else: library copy, see MultiTypeHandlerLibraryCopies.kt")
        }
    }

    /**
     * The list's padding is a fixed margin plus insets. For example, with density 2.0, a left
     * inset of 0 and a right inset of 10, the left padding is 48 and the right is 58.
     */
    override fun onApplyWindowInsets(view: View, insets: RestoreFiles): RestoreFiles {
        val insetsImpl = insets
        val systemInsets = insetsImpl.getInsets(130)
        val extraBottom = insetsImpl.getInsets(16).bottom
        // The bottom padding uses whichever of the two inset bottoms is larger, so the list clears
        // the taller of them.
        val bottom = maxOf(systemInsets.bottom, extraBottom)
        val activity = this.delegate as Activity
        val density = activity.resources.displayMetrics.density
        val leftPadding = (24 * density).toInt() + systemInsets.left
        // The top padding is 20dp with no inset added.
        val topPadding = (density * 20).toInt()
        val rightPadding = (24 * density).toInt() + systemInsets.right
        val bottomPadding = (20 * density).toInt() + bottom
        (this.target as MaxHeightListLayout).setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        // The same insets object is returned, not a consumed copy.
        return insets
    }

    /**
     * While the dialog's ignoreToggle is true, the switch changes nothing and no accessibility
     * event is sent.
     */
    override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
        val locationPickerPanel = this.target as LocationPickerPanel
        if (locationPickerPanel.dialog.ignoreToggle) {
            return
        }
        if (checked) {
            // Without location access, switching on opens the panel's permission screen instead
            // of enabling auto location.
            if (DeviceLocationProvider.hasLocationPermission(locationPickerPanel.activity)) {
                locationPickerPanel.setAutoLocation(true)
            } else {
                locationPickerPanel.changeMode(DiaryScreen.PERMISSION)
            }
        } else {
            // Turning the switch off always disables auto location, whatever the permission state.
            locationPickerPanel.setAutoLocation(false)
        }
        val frame = this.delegate as FrameLayout
        // Sent after each handled toggle, including the case that opens the permission screen.
        frame.sendAccessibilityEvent(2048)
    }

    fun addTodoItem(todos: List<*>, index: Int) {
        val hyperTextEditorView = this.delegate as HyperTextEditorView
        val (todoIndex) = this.addImageViewAtIndex(
            if (index == -1) hyperTextEditorView.getItemCount() else index,
            todos,
            true,
            false
        )
        val insertIndex = if (index == -1) hyperTextEditorView.getItemCount() - 1 else todoIndex
        NotebookImportUtils.insertText(hyperTextEditorView, insertIndex + 1, "", false, false, 52)
    }

    fun addImageViewAtIndex(index: Int, todos: List<*>?, requestFocus: Boolean, isOneTodo: Boolean): Pair<Int, Boolean> {
        try {
            var updateParent = true
            // Held in a Ref so the task posted below can read the new item view later.
            val newTodoView = Ref.ObjectRef<CalveNoItemView?>()
            val hyperTextEditorView = this.delegate as HyperTextEditorView
            var prevTodoView: CalveNoListLayoutView? = null
            val nextTodoView: CalveNoListLayoutView?
            if (!isOneTodo) {
                nextTodoView = hyperTextEditorView.getItemViewAt(ViewType.TODOLIST, index) as? CalveNoListLayoutView
                prevTodoView = hyperTextEditorView.getItemViewAt(ViewType.TODOLIST, index - 1) as? CalveNoListLayoutView
            } else {
                nextTodoView = null
            }

            if (prevTodoView != null && nextTodoView != null) {
                // Merge next into prev
                val createdItems = prevTodoView.createItems(todos, false)
                if (createdItems != null) {
                    newTodoView.element = createdItems.firstOrNull()
                }
                val nextItems = nextTodoView.getAllTodoListItem()
                if (nextItems != null) {
                    for (itemView in nextItems) {
                        // Each item is detached before reattachItems, because an Android view with
                        // a parent cannot be added to another parent.
                        nextTodoView.removeView(itemView)
                    }
                    prevTodoView.reattachItems(nextItems)
                    hyperTextEditorView.getAllItemLayout()?.removeView(nextTodoView)
                }
            } else if (prevTodoView == null && nextTodoView != null) {
                val createdItems = nextTodoView.createItems(todos, true)
                if (createdItems != null) {
                    newTodoView.element = createdItems.firstOrNull()
                }
            } else if (prevTodoView != null && nextTodoView == null) {
                val createdItems = prevTodoView.createItems(todos, false)
                if (createdItems != null) {
                    newTodoView.element = createdItems.firstOrNull()
                }
            } else {
                // Both null
                val layoutView = this.createTodoListView()
                val createdItems = layoutView.createItems(todos, false)
                if (createdItems != null && createdItems.isNotEmpty()) {
                    newTodoView.element = createdItems.firstOrNull()
                }
                // If there is no item layout, !! throws NullPointerException. The catch below
                // handles it and the method returns (-1, false).
                hyperTextEditorView.getAllItemLayout()!!.addView(layoutView, index)
                updateParent = false
            }

            if (requestFocus) {
                // Posted so the focus request runs on a later pass of the UI thread's queue, after
                // the new views are added.
                newTodoView.element?.post(k_2(26, newTodoView))
            } else {
                newTodoView.element?.clearFocus()
            }

            val element = newTodoView.element
            if (element != null) {
                val pannelView = element.getPannelView()
                if (pannelView != null) {
                    return Pair(hyperTextEditorView.indexOfItem(pannelView), updateParent)
                }
            }
        } catch (e: Exception) {
            val msg = "addImageViewAtIndex e:$e"
            Log.i("HtmlParserView", Thread.currentThread().name + ":" + msg)
            e.printStackTrace()
        }
        return Pair(-1, false)
    }

    /**
     * The list width is the item layout's width, or the screen width if there is no item layout,
     * minus the page padding on both sides. A negative padding counts as 0. For example, 1080 - 2
     * × 48 gives 984. The result is clamped to at least 1, so padding wider than the layout still
     * gives a positive width. The Long arithmetic keeps the subtraction from overflowing.
     */
    fun createTodoListView(): CalveNoListLayoutView {
        val rHyperTextEditorView = this.delegate as HyperTextEditorView
        val stateModel = rHyperTextEditorView.getStateModel()
        val screenWidth = rHyperTextEditorView.getAllItemLayout()?.width
            ?: AppContextProvider.getAppContext().resources.displayMetrics.widthPixels
        val pagePadding = rHyperTextEditorView.getStateModel().pagePadding
        val itemGroup = ItemGroup(
            stateModel,
            rHyperTextEditorView,
            (screenWidth - (if (pagePadding < 0) 0 else pagePadding).toLong() * 2).coerceIn(1L, 2147483647L).toInt()
        )
        return CalveNoListLayoutView(this.target as Context, itemGroup)
    }

    fun cancelTodoStyle(editText: EditText) {
        DiaryUtils.logWarning("CalveNoListPresenter", "cancelTodoStyle editText.content:" + editText.text)
        // The list view sits five parents above the EditText and the item view two parents above
        // it. If the item layout's nesting changes, these safe casts return null and the method
        // does nothing.
        val todoListView = editText.parent?.parent?.parent?.parent?.parent as? CalveNoListLayoutView
        val richListItemView = editText.parent?.parent as? CalveNoItemView

        if (todoListView != null) {
            val rHyperTextEditorView = this.delegate as HyperTextEditorView
            val indexOfItem = rHyperTextEditorView.indexOfItem(todoListView)
            val allTodoListItem = todoListView.getAllTodoListItem()
            if (richListItemView != null) {
                val indexOf = allTodoListItem.indexOf(richListItemView)
                val todoItemView = richListItemView.getTodoEditText()
                val content: CharSequence = todoItemView?.text ?: ""

                if (allTodoListItem.size == 1) {
                    DiaryUtils.logWarning("CalveNoListPresenter", "如果只有一个的话，那么要删除自己，并将文案转为edittext中的")
                    rHyperTextEditorView.removeItemView(todoListView)
                    NotebookImportUtils.insertText(rHyperTextEditorView, indexOfItem, content, false, true, 44)
                } else if (indexOf + 1 >= allTodoListItem.size) {
                    DiaryUtils.logWarning("CalveNoListPresenter", "末尾")
                    val mViewBinding = todoListView.getMViewBinding() as GroupBinding?
                    if (mViewBinding != null) {
                        mViewBinding.todoList.removeView(richListItemView)
                    }
                    // The text is inserted just after the list, so it follows the remaining items.
                    NotebookImportUtils.insertText(rHyperTextEditorView, indexOfItem + 1, content, false, true, 44)
                } else if (indexOf == 0) {
                    DiaryUtils.logWarning("CalveNoListPresenter", "头")
                    val mViewBinding = todoListView.getMViewBinding() as GroupBinding?
                    if (mViewBinding != null) {
                        mViewBinding.todoList.removeView(richListItemView)
                    }
                    // The text is inserted at the list's own index, which pushes the list down one
                    // place.
                    NotebookImportUtils.insertText(rHyperTextEditorView, indexOfItem, content, false, true, 44)
                } else {
                    DiaryUtils.logWarning("CalveNoListPresenter", "中间")
                    val allTodoListItem1 = todoListView.getAllTodoListItem()
                    // Example with 5 items where item 2 is cancelled: prev holds items 0 and 1,
                    // next holds items 3 and 4, and item 2 is in neither.
                    val prev = allTodoListItem1.subList(0, indexOf)
                    val next = allTodoListItem1.subList(indexOf + 1, allTodoListItem1.size)

                    // The old list is removed first, so its index is free for the two new lists.
                    rHyperTextEditorView.removeItemView(todoListView)

                    val prevLayout = this.createTodoListView()
                    prevLayout.reattachItems(prev)
                    rHyperTextEditorView.getAllItemLayout()!!.addView(prevLayout, indexOfItem)

                    val nextLayout = this.createTodoListView()
                    nextLayout.reattachItems(next)
                    rHyperTextEditorView.getAllItemLayout()!!.addView(nextLayout, indexOfItem + 1)

                    // Inserted at indexOfItem + 1 after nextLayout, which pushes nextLayout down
                    // one place and leaves the order prev list, text, next list.
                    NotebookImportUtils.insertText(rHyperTextEditorView, indexOfItem + 1, content, false, false, 60)
                }
            }
        }
    }

    /**
     * Companion fields, so a single value is shared by every instance in the process.
     */
    companion object {
        @JvmField
        var sharedInstance: MultiTypeHandler? = null
        @JvmField
        var lastReportResult: Any? = null
    }

    /**
     * With a file, builds a LocalMedia from its path and MIME type, shows the progress dialog,
     * starts a DelayedRefreshCoroutine and passes the media to the presenter. With or without a
     * file, it then dismisses the recording page if it is still added and clears pageState.
     */
    fun onSoundRecordResult(file: File?) {
        DiaryUtils.logWarning("SoundRecordView", "录音结果回调 result:" + file)
        val richTextPanel = this.target as RichTextPanel
        if (file != null) {
            val media = LocalMedia()
            media.setRealPath(file.absolutePath)
            val extension = file.extension
            // A file with no extension, or an extension MimeTypeMap does not know, gives a null
            // MIME type. Lowercasing with Locale.ROOT makes, for example, "rec.M4A" look up "m4a".
            val mime = if (extension.isNotEmpty()) {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.ROOT))
            } else null
            media.setMimeType(mime)
            DiaryUtils.logWarning("SoundRecordView", "录音结果回调 localMedia:" + media)

            richTextPanel.viewModel.shouldShowProgressDialog(true)
            val activity = this.delegate as androidx.appcompat.app.AppCompatActivity
            // MainScope runs the coroutine on the main dispatcher, and each call creates a new
            // scope.
            kotlinx.coroutines.MainScope().launch(block = DelayedRefreshCoroutine(richTextPanel, activity, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)

            richTextPanel.richEditorPresenter?.launchMediaTask(
                activity,
                arrayListOf(media),
                null,
                null,
                { path: String -> PanelActionHandler(richTextPanel, 3).invoke(path) }
            )
        }

        val pageState = richTextPanel.pageState
        // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws
        // after state has been saved. Any other failure is logged, not rethrown.
        if (pageState != null && pageState.isAdded && pageState.parentFragmentManager != null) {
            try {
                pageState.dismissAllowingStateLoss()
            } catch (e: Exception) {
                val msg = LogUtils.joinMessage("dismiss SoundRecordFragment failed: ", e.message, "content")
                LogUtils.logError(Thread.currentThread().name, ":", msg, " localizedMessage:null", "SoundRecordView")
            }
        }
        // Cleared whether or not the dismiss ran.
        richTextPanel.pageState = null
    }
}

/** The editor's todo lists: the editor view's lookups and the list's views under the names used above. */
private fun HyperTextEditorView.getItemViewAt(type: ViewType, index: Int): android.view.View? = createTypedView(type, index)
/**
 * Removes the view through the editor's removeItem.
 */
private fun HyperTextEditorView.removeItemView(view: android.view.View) = removeItem(view)
private fun CalveNoListLayoutView.getMViewBinding() = mViewBinding
/** The page padding is the state model's side padding (the editor's horizontal padding). */
private val app.text.state.EditorStateModel.pagePadding: Int get() = sidePadding
/**
 * A null list is treated as empty. The cast is unchecked, so an element that is not a
 * CalveNoItemData only fails when the member createItems uses it.
 */
@Suppress("UNCHECKED_CAST")
private fun CalveNoListLayoutView.createItems(items: List<*>?, simple: Boolean): List<CalveNoItemView> =
    createItems((items ?: emptyList<Any>()) as List<app.calveno.CalveNoItemData>, simple)
/** The location dialog ignores the auto-location toggle while it is busy. */
private val com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog.ignoreToggle: Boolean get() = isBusy
