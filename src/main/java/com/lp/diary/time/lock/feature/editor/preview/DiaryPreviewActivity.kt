/*
 * Shows a swipeable pager of read-only diaries and opens it on the diary whose id came from the
 * saved state or the intent. onCreate inflates the binding, restores noteId and fills the pager,
 * either at once from a preloaded list or after a coroutine on the MainScope loads one.
 * showDiaries attaches the adapter and page callback, then jumps to the matching page. The
 * progress flag, the current diary and noteId are volatile fields that the preview's callbacks
 * also read. The scope is cancelled in onDestroy, so work launched on it ends with the screen.
 */
package com.lp.diary.time.lock.feature.editor.preview

import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.launch.BaseActivity
import app.databinding.GuidePagerBinding
import app.sticker.CursorColumns
import com.bumptech.glide.d_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.review.DiaryComment
import app.dialog.ProgressDialogFragment
import app.util6.MiscUtils
import app.callbacks.BackPressCallback
import app.callbacks.CallbackDispatcher
import app.callbacks.BoundActionDispatcher as CommentActionDispatcher
import app.callbacks.DiaryListAdapter
import app.callbacks.DiaryPageCallback
import app.callbacks.DiaryPreviewClickListener
import app.callbacks.DispatchingHandler
import app.callbacks.ListLoadCoroutine
import app.callbacks.PreviewActionLambda
import app.callbacks.PreviewOffscreenWarmup
import app.ui.insets.ScreenInfo
import diary.session.DiaryEditSession
import app.common.AppUtils
import app.ui.insets.StatusBarUtils
import app.theme.ThemeColors
import app.util.EditTextHolder
import app.util5.AppUtils.Companion as ViewUtils
import app.wrapper.TaggedWrapper

class DiaryPreviewActivity : BaseActivity() {

    /**
     * Assigned in onCreate right after inflation; reading it, or any binding extension at the end
     * of this file, before then throws UninitializedPropertyAccessException.
     */
    lateinit var binder: GuidePagerBinding
    /**
     * Handed to every DiaryListAdapter built in showDiaries, so the activity and the pages share
     * one LiveData.
     */
    val resultRegistry: MutableLiveData<Any?> = MutableLiveData()
    var progressDialog: ProgressDialogFragment? = null
    /**
     * Written by setProgressVisible; volatile so a read on another thread sees the latest value.
     */
    @Volatile
    var progressShowing: Boolean = false
    @Volatile
    var currentDiary: Diary? = null
    /**
     * -1 means no diary was asked for; showDiaries then normally finds no match and the pager
     * stays on page 0.
     */
    @Volatile
    @JvmField
    var noteId: Int = -1
    var editorView: RichTextEditorView? = null
    var backgroundView: BgView? = null
    val scope = kotlinx.coroutines.MainScope()

    init {
        lazy(PreviewActionLambda(this, 0))
    }

    /** The screen's scope, under the name the preview's actions use. */
    val uiScope get() = scope

    /** Reloads the diary [uuid] from the database and shows its fresh comments on the current page. */
    suspend fun loadDiary(uuid: String) = app.callbacks.DiaryRefresher(this, uuid).refresh()

    /** The adapter of the diary pager; null until the list is shown. */
    internal val previewAdapter: DiaryListAdapter? get() = binder.richViewPager.adapter as? DiaryListAdapter

    /** Closing saves first: the progress flag goes up, and the dialog shows if the save takes over 500 ms. */
    fun setClosing(closing: Boolean) = setProgressVisible(closing)

    /** Leaves the preview: the progress dialog goes and the screen finishes. */
    fun exitPreview() {
        dismissProgress()
        finish()
    }

    override fun applyTheme(colors: ThemeColors) {
    }

    override fun getScreenInfo(): ScreenInfo {
        val layout: ConstraintLayout = binder.rootLayout
        return ScreenInfo(this, layout, layout, false, true)
    }

    /**
     * The flag drops first; when no dialog is shown, progressDialog is null and only the flag
     * changes.
     */
    fun dismissProgress() {
        setProgressVisible(false)
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showDiaries(diaryList: List<Diary>) {
        val adapter = DiaryListAdapter(this, diaryList, scope, binder, resultRegistry)
        binder.richViewPager.adapter = adapter
        // Each call registers one more callback; callbacks from earlier calls stay registered.
        binder.richViewPager.registerOnPageChangeCallback(
            DiaryPageCallback(this, diaryList, adapter)
        )

        // Example: with noteId 42 and a list whose third diary has id 42, currentDiary becomes
        // that diary and the pager moves to index 2 without animation.
        val target = diaryList.firstOrNull { it.id == noteId }
        target?.let {
            currentDiary = it
            val index = diaryList.indexOf(it)
            if (index >= 0) binder.richViewPager.setCurrentItem(index, false)
        }

        // Runs after the adapter and current page are set, on the main scope, so it is cancelled
        // with the screen.
        scope.launch { PreviewOffscreenWarmup(this@DiaryPreviewActivity).run() }
    }

    /**
     * Only records the wanted state in progressShowing; this method does not show or hide a dialog
     * itself.
     */
    fun setProgressVisible(show: Boolean) {
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name,
            ":",
            "shouldShowProgressDialog show:$show",
            "DiaryEditorViewModel",
        )
        this.progressShowing = show
    }

    /**
     * A fresh dispatcher is built on each call, bound to this activity and to the same diary
     * passed alongside it.
     */
    fun showCommentSheet(diary: Diary, comment: DiaryComment?, layout: LinearLayout) {
        d_2.D(
            this,
            supportFragmentManager,
            diary,
            comment,
            layout,
            CommentActionDispatcher(this, 0, diary),
        )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(0, this))
        // Paired with onPause, which clears this shared session once the screen is finishing.
        AppUtils.sharedHelper = DiaryEditSession(null, false, false)

        val binding = ViewDataBinding.e(LayoutInflater.from(this), 2131558438) as GuidePagerBinding
        binder = binding
        setContentViewWithoutPadding(binding.root)
        // A saved state wins over the intent, and with neither the id is -1; a bundle lacking the
        // key would give getInt's default 0, but onSaveInstanceState always writes it.
        noteId = bundle?.getInt("state_note_id") ?: intent.getIntExtra("note_id", -1)

        StatusBarUtils.bindStatusBar(this, DispatchingHandler(0, this))
        ViewUtils.setVisibleOrGone(binder.uneditableTopBar, true)

        // A list preloaded elsewhere is shown at once; otherwise the list appears only when
        // ListLoadCoroutine returns, and the launch is cancelled with the scope.
        val cached = CursorColumns.preloadedDiaries
        if (cached != null) {
            showDiaries(cached)
        } else {
            scope.launch { showDiaries(ListLoadCoroutine()()) }
        }

        // Back and menu share one listener class told apart by mode 0 and 1; edit goes through a
        // debounced click.
        binder.backButton.setOnClickListener(DiaryPreviewClickListener(this, 0))
        binder.menuButton.setOnClickListener(DiaryPreviewClickListener(this, 1))
        ViewUtils.setDefaultDebouncedClick(binder.editButton, CallbackDispatcher(1, this))

        // Tied to this activity's lifecycle, so results for "diary_comment_changed" arrive only
        // while it is at least started.
        EditTextHolder(3, this).let {
            supportFragmentManager.setFragmentResultListener(
                "diary_comment_changed",
                this,
                it,
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // ViewPager2's first child is its inner RecyclerView, and findViewByPosition(currentItem)
        // gives the page now shown; editorView is the fallback when that page or its editor is not
        // found.
        val pager = binder.richViewPager
        val currentHolder = (pager.getChildAt(0) as? RecyclerView)
            ?.layoutManager
            ?.findViewByPosition(pager.currentItem)
        val richEditor = currentHolder?.findViewById<RichTextEditorView>(2131362422)
            ?: editorView
        // When finishing, the editor is made read-only before the progress is dismissed and the
        // shared session cleared; on a plain pause it is set editable.
        richEditor?.setEditable(!isFinishing)
        dismissProgress()
        if (isFinishing) {
            AppUtils.sharedHelper = null
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any failure while hiding the keyboard is swallowed so it cannot break resuming.
            MiscUtils.hideKeyboard(this)
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        // Cancelled before super so no coroutine from showDiaries or onCreate resumes into a
        // destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Read back in onCreate, so a recreated screen reopens the same diary.
        bundle.putInt("state_note_id", noteId)
        super.onSaveInstanceState(bundle)
    }

    override fun refreshStatusBarColor(activity: AppCompatActivity, screenInfo: ScreenInfo) {
        x1_2.t(activity.window, false)
        // Both bars become transparent; light status-bar appearance gives dark status icons, while
        // the navigation bar keeps light icons.
        activity.window.statusBarColor = 0
        activity.window.navigationBarColor = 0
        val controller: WindowInsetsControllerCompat = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.setAppearanceLightStatusBars(true)
        controller.setAppearanceLightNavigationBars(false)
    }

    /** Opens the preview pager on the diary [noteId] ("note_id", read back in onCreate). */
    object Launcher {
        @JvmStatic
        fun start(activity: androidx.fragment.app.FragmentActivity, noteId: Int, clickView: android.view.View?) {
            val intent = android.content.Intent(activity, DiaryPreviewActivity::class.java)
            // Same key onCreate reads when no saved state exists; clickView is not used here.
            intent.putExtra("note_id", noteId)
            activity.startActivity(intent)
        }
    }

    companion object {
        const val DEFAULT_STATE: Int = 0

        /** Opens [diary] in the editor. */
        @JvmStatic
        fun editDiary(activity: DiaryPreviewActivity, diary: Diary) {
            // A diary without an id is silently not opened.
            val id = diary.id ?: return
            app.diary.adapter.DiaryMultiAdapter.openDiaryEditor(activity, id)
        }

        @JvmStatic
        fun showDiaryDialog(activity: DiaryPreviewActivity, diary: Diary) {
            d_2.C(
                activity,
                activity.supportFragmentManager,
                diary.uuid,
                null,
            )
        }
    }
}

/*
 * activity_diary_preview's views in GuidePagerBinding (DataBinderMapperImpl case 3): the root, the
 * pager, the top bar and the three buttons (back, edit, menu: their ids' order).
 */
val GuidePagerBinding.rootLayout: ConstraintLayout get() = rowTwo
val GuidePagerBinding.richViewPager: androidx.viewpager2.widget.ViewPager2 get() = pager
val GuidePagerBinding.uneditableTopBar: ConstraintLayout get() = rowOne
val GuidePagerBinding.backButton: android.widget.ImageView get() = tabIconOne
val GuidePagerBinding.editButton: android.widget.ImageView get() = tabIconTwo
val GuidePagerBinding.menuButton: android.widget.ImageView get() = tabIconThree
// The third container (rowThree): the panel the preview's editor layout holder works in.
val GuidePagerBinding.contentPanel: ConstraintLayout get() = rowThree
// The top bar's three icons (back, edit, menu), which the page-background binder
// (DiaryBackupHelper.bindEditorObservers, DiaryListAdapter) tints to suit each page's background.
val GuidePagerBinding.bgView: android.widget.ImageView get() = tabIconOne
/**
 * The same view as editButton, as loadingLayoutWrapper below is menuButton's and bgView above is
 * backButton's.
 */
val GuidePagerBinding.resetTimerWrapper: android.widget.ImageView get() = tabIconTwo
val GuidePagerBinding.loadingLayoutWrapper: android.widget.ImageView get() = tabIconThree
// The page background behind the pager (DiaryPageCallback), views of activity_diary_preview outside the binding.
val GuidePagerBinding.backgroundContainer: android.view.View? get() = root.findViewById(com.lp.diary.time.lock.R.id.previewBackgroundContainer)
/**
 * findViewById returns null when the layout lacks the id, so callers must handle null for these
 * three views.
 */
val GuidePagerBinding.backgroundImage: android.widget.ImageView? get() = root.findViewById(com.lp.diary.time.lock.R.id.previewBackgroundImage)
val GuidePagerBinding.backgroundMask: android.view.View? get() = root.findViewById(com.lp.diary.time.lock.R.id.previewBackgroundMask)
