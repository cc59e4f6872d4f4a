// Unreached int-tag branches of app code moved verbatim out of ActivityActionHandler.kt: no call
// site builds ActivityActionHandler with these tags (the callers build 0, 1, 3, 4, 8 and 12; 7 only
// from app/session/SessionComponentProvider, which nothing builds), and they name classes or
// members that exist nowhere (ThemeColorsHolder, IntMapper, app.session.SessionStore
// and SessionData, TemplateDao.onProgress, ChallengeFragment.listener, CalveNoItemView's private
// editable). This file stays in pending.
//
package com.lp.diary.time.lock.feature.timeline.style

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.core.CorruptionException
import app.dialog.DialogExtraAction
import app.bridge2.TemplateDao
import app.codec.hex.IntMapper
import app.common.AppUtils
import app.diary.model.TagLab
import app.backup.thirdparty.ThirdPartyImportAnalysisProgress
import app.util6.ErrorReporter
import app.calveno.CalveNoItemView
import app.session.SessionData
import app.session.SessionStore
import app.tag.TagListItem
import app.theme.transition.ThemeColorsHolder
import app.timelock.ChallengeFragment
import app.bridge.ItemTransform
import databinding.ItemBinding
import app.theme.ThemeColors
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.web.SimpleWebActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.about.AboutActivity
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.summary.MultiComparator
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity
import com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity

// ActivityActionHandler: tag 2, which no call site constructs
private fun ActivityActionHandlerUnreachedTag2(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            2 -> {
                val view = arg as FrameLayout
                val itemView = target as CalveNoItemView
                // Only editable items toggle. The check view is hidden if it was VISIBLE (0), and
                // shown if it was hidden or the binding is null.
                if (itemView.editable) {
                    val binding = itemView.mViewBinding as ItemBinding?
                    if (!(if (binding != null) {
                        val checkView = binding.checkedContainer
                        if (checkView != null && checkView.visibility == 0) {
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    })
                    ) {
                        showCheck = true
                    }
                    itemView.setCheckVisible(showCheck)
                }
                return Unit
            }
        }
        return null
}

// ActivityActionHandler: tag 6, which no call site constructs
private fun ActivityActionHandlerUnreachedTag6(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            6 -> {
                val colors = arg as ThemeColors?
                (target as ThemeColorsHolder).applyColors(colors!!)
                return Unit
            }
        }
        return null
}

// ActivityActionHandler: tag 7, which no call site constructs
private fun ActivityActionHandlerUnreachedTag7(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            7 -> {
                // A corrupt session DataStore is logged, not rethrown. A fresh session replaces
                // the stored data, with the other two fields null.
                val e = arg as CorruptionException
                Log.w(
                        "FirebaseSessions",
                        "CorruptionException in session data DataStore",
                        e
                )
                val store = target as SessionStore
                return SessionData(store.sessionGenerator.createSession(null), null, null)
            }
        }
        return null
}

// ActivityActionHandler: tag 9, which no call site constructs
private fun ActivityActionHandlerUnreachedTag9(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            9 -> {
                val intValue = arg as Int
                // Apart from branch 7, this is the only branch that returns something other than
                // Unit: the mapped int.
                return (target as IntMapper).map(intValue)
            }
        }
        return null
}

// ActivityActionHandler: tag 10, which no call site constructs
private fun ActivityActionHandlerUnreachedTag10(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            10 -> {
                val longValue = arg as Long
                // Each call reports the PARSING_RECORDS stage together with the long passed in.
                val onProgress = (target as TemplateDao).onProgress as Function1<Any?, Any?>
                onProgress.invoke(
                        ThirdPartyImportAnalysisProgress(
                                ThirdPartyImportAnalysisStage.PARSING_RECORDS,
                                longValue
                        )
                )
                return Unit
            }
        }
        return null
}

// ActivityActionHandler: tag 11, which no call site constructs
private fun ActivityActionHandlerUnreachedTag11(index: Int, target: Any, arg: Any?): Any? {
        var showCheck = false
        when (index) {
            11 -> {
                val view = arg as MaterialCardView
                val fragment = target as ChallengeFragment
                // The listener is notified before the fragment is dismissed; a null listener only
                // skips the notification.
                fragment.listener?.accept()
                fragment.dismiss()
                return Unit
            }
        }
        return null
}
