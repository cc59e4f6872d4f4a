/*
 * Runs one action on a stored receiver picked by a numeric kind, casting the receiver to the type
 * that kind needs. Most branches return Unit. Kind 8 returns whatever checkLock returns, and any
 * other kind returns Unit without touching the receiver.
 */
package app.bridge

import actions.ActionHolder
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.x_2
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.focus.a_2
import androidx.compose.ui.platform.k_2
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.paging.g0_2
import androidx.work.impl.model.f
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.BackupStep
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.sync.CloudIndexSession as SyncTask
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import app.util6.ErrorReporter
import common.Failures
import androidx.core.view.ViewCompat as ContentCaptureCompat
import androidx.core.view.contentcapture.ContentCaptureSessionCompat
import controls.Dismisser
import controls.FinishHandle
import hashing.OpenHashSet
import java.io.File
import kotlin.jvm.internal.FunctionReferenceImpl
import modifier.ModifierNode
import ui.layout.DelegatingNode
import nodes.NodeTraversal
import app.diary.sync.BackupRestorer as RestoreGuard
import threading.ThreadChecks
import threading.Threads
import vectors.GrowableArray

// ItemTransform.invoke app branches that no call site builds (3, 4, 8), moved verbatim (stay in
// pending): Dismisser and ActionHolder exist nowhere, PatternLockActivity has no checkLock; 21-25
// need androidx.paging.g0_2 and BackupStep, which exist nowhere.
private class ItemTransformUnreached(@JvmField val kind: Int, @JvmField val receiver: Any?) {
    /**
     * A receiver of the wrong type for its kind makes the cast throw, so kind and receiver must be
     * set together. No branch checks the receiver before casting it.
     */
    fun invoke(): Any? =
        when (kind) {
            3 -> {
                (receiver as Dismisser).dismiss()
                Unit
            }
            4 -> {
                val r = receiver as ActionHolder
                r.action.perform()
                Unit
            }
            // This is the only branch whose result is not Unit: the value of checkLock becomes the
            // result of invoke.
            8 -> {
                val r = receiver as PatternLockActivity
                r.checkLock()
            }
            // Kind 21 passes true to F on the receiver's c. Kinds 22 and 23 share the branch
            // below, which makes the same call with false.
            21 -> {
                val r = receiver as g0_2
                r.c.F(true)
                Unit
            }
            22, 23 -> {
                val r = receiver as g0_2
                r.c.F(false)
                Unit
            }
            // Kinds 24 and 25 run the same advance call, so the two codes lead to identical
            // behaviour here.
            24, 25 -> {
                (receiver as BackupStep).advance()
                Unit
            }
            else -> Unit
        }
}
