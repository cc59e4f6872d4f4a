package app.ad

import android.os.SystemClock

import androidx.appcompat.app.AppCompatActivity

import I1.V_2


import app.background.ColorContrastChecker
import app.common2.PrefsStore
import app.diary.sync.DiaryDraftSaver
import app.diary.sync.EditorBinding
import app.diary.sync.EditorLayoutHolder
import app.diary.sync.EditorMediaPresenter
import app.diary.sync.EditorViews
import app.funpage.FunPagePresenter
import app.media.RecentMediaScanner
import app.teltador.ImportFailureReporter
import app.teltador.MediaBrowseAction
import app.notebook.ui.FunctionReferenceAdapter
import app.startup.AppInit
import tools.ToolsListener
import app.util6.ErrorReporter
import app.widget.MetaLayerController

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.ColorBg
import com.lp.diary.time.lock.feature.presenter.StickerPresenter

import java.io.File

/**
 * index picks the action to run; any index outside 0 to 14 builds a FunPagePresenter.
 */
class EditorLambda(
    private val host: DiaryEditorActivity,
    private val index: Int,
) : () -> Any {

    /**
     * Actions that only have side effects return Unit.
     */
    override operator fun invoke(): Any = when (index) {
        0 -> MetaLayerController(host, host.binder.root, EditorLambda(host, 2), host.binder.tagLayoutView, host.viewModel)
        1 -> {
            val hintGuide = host.lazyMediaHelper.value
            // Preview, template editing and new diaries skip the guide and go straight to
            // onGuideDone.
            val showGuide = !host.isPreview && !host.forEditTemplate && !host.getSaveController().isNewDiary
            val onGuideDone = EditorLambda(host, 4)
            // guideRequested makes this run once per helper; later calls do nothing, not even
            // onGuideDone.
            if (!hintGuide.guideRequested) {
                hintGuide.guideRequested = true
                if (showGuide) {
                    AppInit.ensureInit()
                    // The flag is persisted, so the guide shows at most once across app launches.
                    if (!PrefsStore.getBoolean("DIARY_EDITOR_HINT_GUIDE_SHOWN_V1", false)) {
                        AppInit.ensureInit()
                        val prefs = PrefsStore.prefs!!
                        // The guide is shown only once marking it as shown has succeeded
                        if (!prefs.edit().putBoolean("DIARY_EDITOR_HINT_GUIDE_SHOWN_V1", true).commit()) {
                            onGuideDone()
                        } else {
                            hintGuide.onGuideDone = onGuideDone
                            hintGuide.guideShowing = true
                            // Uptime marks when the guide began showing.
                            hintGuide.guideShownAt = SystemClock.uptimeMillis()
                            val rootView = hintGuide.rootView
                            V_2.e(rootView)?.a()
                            hintGuide.activity.currentFocus?.clearFocus()
                            // Focus is cleared first; the guide then appears after 300 ms.
                            rootView.postDelayed(hintGuide.showGuideRunnable, 300L)
                        }
                    } else {
                        onGuideDone()
                    }
                } else {
                    onGuideDone()
                }
            }
            Unit
        }
        2 -> host.binder.editContent.headLayout
        3 -> {
            host.transitionView?.animationView?.e()
            // Both ad callbacks finish the activity, so it closes whatever the ad outcome.
            ErrorReporter.adManager().tryShowInterstitialAd(host, EditorLambda(host, 6), EditorLambda(host, 7))
            Unit
        }
        4 -> {
            // The contrast warning runs only while the activity is resumed and not finishing or
            // destroyed.
            if (!host.isFinishing && !host.isDestroyed && host.lifecycle.getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                val bgItem = host.viewModel.contentObserver.d() as BackgroundItem?
                val colorBg = bgItem as? ColorBg
                ColorContrastChecker.checkContrastAndWarn(host, colorBg?.colorCode, host.viewModel.stateModel.textColor)
            }
            Unit
        }
        // Indexes 5, 6 and 7 all close the editor.
        5 -> host.finish()
        6 -> host.finish()
        7 -> host.finish()
        8 -> {
            val remaining = host.remainingMediaSlots()
            // Zero remaining slots shows the premium limit dialog instead of the picker.
            if (remaining == 0) {
                host.showPremiumLimitDialog(host)
            } else {
                val picker = host.mediaPicker
                // While the picker is busy the request is ignored.
                if (!picker.busy) {
                    try {
                        // When the recent-media scan yields a file, the user is offered that photo
                        // first; otherwise the album opens.
                        val file = (RecentMediaScanner.recentFiles(picker.activity)).firstOrNull() as File?
                        if (file != null) {
                            picker.promptRecentPhoto(file, 2131953082, onConfirm = MediaBrowseAction(picker, remaining, 0))
                        } else {
                            picker.openAlbum(remaining)
                        }
                    } catch (e: Throwable) {
                        ErrorReporter.recordException(e)
                        ErrorReporter.logEvent("album.open", ImportFailureReporter(picker, e, 3))
                    }
                }
            }
            Unit
        }
        9 -> DiaryDraftSaver(host, host.binder.editContent, host.viewModel, host.coroutineContext)
        10 -> EditorMediaPresenter(host.coroutineContext, host.binder.tagLayoutView, host.binder.editContent, host.getContext2(), host.getSaveController(), host.viewModel, FunctionReferenceAdapter(15, host))
        11 -> StickerPresenter(host.getContext2())
        12 -> EditorLayoutHolder(
            host.getContext2() as AppCompatActivity, host.coroutineContext,
            host.binder.contentPanel, host.binder.containerFrame,
            host.binder.inputToolBar, host.binder.editContent,
            host.binder.tagLayoutView, host.binder.dividerView
        )
        13 -> EditorViews(host.lazyFunPagePresenter.value, host.binder.editContent, host.binder.inputToolBar)
        14 -> EditorBinding(host.lazyKeyboardHelper.value, host.getSaveController(), host.binder.editContent)
        else -> FunPagePresenter(host.binder, host, host.viewModel.stateModel, host.viewModel, host.lazyTextFormatter.value, ToolsListener(host))
    }
}
