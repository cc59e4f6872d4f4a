// CallbackDispatcher's int-tag branches of the app's own code that no call site constructs, moved
// verbatim out of CallbackDispatcher.kt (which fails on these tags with an error naming this file).
// They need classes or members that exist nowhere, and nothing in src/main/java, stubs/ or pending/
// constructs CallbackDispatcher with these tags, so this file stays out of the build.
//
package app.callbacks

import kotlinx.coroutines.launch
import actions.Action
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogAction
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.mine.MineCardOneView
import com.lp.diary.time.lock.feature.mine.Update2ProView
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import app.theme.ThemeColors
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity
import app.datastore.JavaDataStorage
import app.dialog.IconWithTextDialogFragment
import app.dialog.ProgressDialogFragment
import app.notebook.filter.NotebookFilterData
import app.notebook.filter.RuleItem
import java.io.DataOutputStream
import app.callbacks2.SwitchableLiveData
import app.mine.HeadIconData
import app.mine.HeadIconSaveAction
import app.mine.MineFragment
import app.bridge2.MoodDataAccess
import app.notebook.ui.PreviewState
import app.notebook.ui.NotebookCalendarDialog
import app.notebook.ui.NotebookEditorView
import app.notebook.ui.NotebookPdfExportDialog
import app.notebook.ui.PageFlipView
import app.notebook.ui.PdfExportDialog
import app.notebook.ui.ProgressUpdateTask
import app.notebook.ui.TimelineFrameRenderer
import app.notebook.ui.VideoExportTask
import app.lock.callbacks.SecurityQuestionsDialog
import app.textpanel.TextPanelPage
import app.toast.ToastHelper
import policy.ChinaUserPolicy
import china.user.ChinaUserCoreInfo
import app.common.util.ColorResolver
import app.util5.AppUtils.Companion.setImageTint

// CallbackDispatcher: tag 0, which no call site constructs
private fun CallbackDispatcher.copyTag0(value: Any?): Any? = when (caseId) {
            0-> {
                (captured as MetaEditorHolder).apply {
                    metaLayout.apply {
                        // Location is switched off before updateLocation, so the refresh sees it
                        // disabled.
                        this.locationEnabled = false
                        updateLocation()
                        refreshStyles()
                    }
                    editor.apply {
                        this.setEditMode(false)
                        this.setNotInterceptHScroll(true)
                        this.requestLayout()

                    }
                }
                Unit
            }
    else -> null
}

// CallbackDispatcher: tag 23, which no call site constructs
private fun CallbackDispatcher.copyTag23(value: Any?): Any? = when (caseId) {
            23->{
                (captured as Action).apply {
                    (host.activity as DiaryEditorActivity).apply {
                        this.binder.inputToolBar.apply {
                            // The dispatch is skipped when no visibility callback is set.
                            if (visibilityListener != null) {
                                this.dispatchVisibilityCallback(true, true)
                            }
                        }
                    }
                }
                Unit
            }
    else -> null
}

// CallbackDispatcher: tag 24, which no call site constructs
private fun CallbackDispatcher.copyTag24(value: Any?): Any? = when (caseId) {
            24-> (captured as v.t_2).m
    else -> null
}
