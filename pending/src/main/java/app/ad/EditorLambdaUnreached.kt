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

// Indexes of EditorLambda that no call site constructs (1: only a dead
// copy in SwitchTaskLibraryCopies builds it; 12), moved here verbatim.
// They name classes/members that exist nowhere (I1.V_2, AppInit, lazyMediaHelper,
// binder.contentPanel). Stays in pending.

private fun EditorLambda.unreachedIndexes(host: DiaryEditorActivity, index: Int): Any = when (index) {
        1 -> {
            val hintGuide = host.lazyMediaHelper.value
            // Preview, template editing and new diaries skip the guide and go straight to
            // onGuideDone.
            val showGuide = !host.isPreview && !host.forEditTemplate && !host.getSaveController().isNewDiary()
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
        12 -> EditorLayoutHolder(
            host.getContext2() as AppCompatActivity, host.coroutineContext,
            host.binder.contentPanel, host.binder.containerFrame,
            host.binder.inputToolBar, host.binder.editContent,
            host.binder.tagLayoutView, host.binder.dividerView
        )
        else -> Unit
}
