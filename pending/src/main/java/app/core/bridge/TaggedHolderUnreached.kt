/*
 * Holds a kind tag and a target, and answers app callbacks by casting the target to the type each
 * one needs. The splash constructor picks a controller by SDK level and stores it as the target
 * with kind 5. The diary callbacks go to the activity of a DiaryListAdapter target, onVerified to
 * a LockManagerActivity target, and onCancel to an AnimationFinisher target. onFailed shows a
 * toast, and onDiaryDelete, onClose and onDiaryOpen do nothing.
 */
package app.core.bridge

import kotlinx.coroutines.launch
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.ContentInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import androidx.camera.core.impl.N0_2
import androidx.camera.core.impl.O0
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType
import androidx.camera.core.impl.k0_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.p0_2
import androidx.media3.common.Metadata as C_2
import androidx.media3.common.util.ParsableByteArray as q_2
import androidx.work.impl.model.c_2
import androidx.work.impl.model.e_2
import androidx.work.impl.model.f
import app.anim.AnimationFinisher
import app.bitmap.BitmapCache2
import app.callback2.PageLifecycleListener
import app.callbacks.DiaryListAdapter
import app.camera.sharing.SharedStreamCase
import app.camera.sharing.SharedStreamConfig
import app.camera.target.PendingMedia
import app.camera.video.ArchiveExtractor
import app.common2.PrefsStore
import app.content.ContentSource
import app.common.util.AppContextProvider
import app.crash.CrashController
import app.crash.settings.AppSettings
import app.databinding.MineCardThreeViewBinding
import app.dialog.DialogCallback
import app.encoding.EmptyScroller
import app.encoding.Encodable
import app.encoding.RefUpdater
import app.encoding.SummaryIndex
import app.future.ErrorListener
import com.bumptech.glide.gifdecoder.GifHeaderParser as GifHeaderReader
import com.bumptech.glide.load.model.ModelLoader as ActionHolder
import com.bumptech.glide.load.model.ModelLoaderFactory as CustomHomeBgParam
import com.bumptech.glide.load.model.MultiModelLoaderFactory as DelegatingHolder
import com.bumptech.glide.load.model.ResourceLoader as ResourceFileLoader
import app.image.option.FileEncoder
import app.image.option.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.imageutils.BackupFlow
import app.lifecycle.task.LockUtils
import app.lock.callbacks.LockScreenAction
import app.lock.callbacks.SecurityQuestionsDialog
import app.log.FeatureAgeGate
import androidx.media3.extractor.ExtractorInput as AssetBundle
import androidx.media3.extractor.MpegAudioUtil as MpegAudioHeaders
import androidx.media3.extractor.metadata.id3.Id3Decoder as Id3TagDecoder
import app.media.util.FileMoveUtils
import app.onboarding.PaywallStartLambda
import app.panel.ResultCallback
import app.progress2.BackgroundSyncCallback
import app.rate.RatingListener
import app.security.biometric.VerifyCallback
import app.splash.Api31SplashController
import app.splash.compat.LegacySplashController
import com.google.android.gms.tasks.Task as PendingTask
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Tasks
import app.toast.ToastHelper
import app.touch.TouchPosRefreshCallback
import app.util7.AppUtils
import app.view.ActivityFlow
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.alipay.sdk.app.AuthTask

// TaggedHolder app members that nothing reaches, moved verbatim (stay in pending): the splash
// constructor (kind 5; Api31SplashController and LegacySplashController exist nowhere, no call site
// builds it), the review footer callbacks (no TaggedHolder is built with a DiaryListAdapter; its
// activity has no showCommentMenu), onVerified (VerifyCallback exists nowhere, no holder of a
// LockManagerActivity is built), onFailed, onCancel and onClose (their interfaces exist nowhere).
private abstract class TaggedHolderUnreached(@JvmField val kind: Int, @JvmField val target: Any) {
    /**
     * On API 31 and above the target is an Api31SplashController, below that a
     * LegacySplashController. Both are built with the same activity.
     */
    constructor(activity: LaunchActivity) : this(
        5,
        if (Build.VERSION.SDK_INT >= 31) Api31SplashController(activity) else LegacySplashController(activity)
    )

    override fun onFailed() {
        // The message comes from the resource id looked up through f.k. The flag false is passed
        // to ToastHelper.show as given.
        ToastHelper.show(f.k(2131952852), false)
    }

    /**
     * The comment and view may be null. They are passed on unchanged.
     */
    override fun onCommentLongPress(diary: Diary, comment: DiaryComment?, view: LinearLayout?) {
        (target as DiaryListAdapter).activity.showCommentMenu(diary, comment, view)
    }

    override fun onVerified(success: Boolean) {
        // A failed verification does nothing here.
        if (success) {
            val activity = target as LockManagerActivity
            // A finishing or destroyed activity gets neither the lock change nor the dialog.
            if (!activity.isFinishing && !activity.isDestroyed) {
                // When security answers already exist, biometric lock is turned on directly.
                // Otherwise a dialog is shown first.
                if (LockUtils.loadUserQuestionAnswer() != null) {
                    LockManagerActivity.enableBiometricLock(activity)
                    return
                }
                // The dialog is shown with a c_2 callback built from this action and the activity.
                // On this path the biometric lock is not enabled directly.
                val action = LockScreenAction(activity, 3)
                FileMoveUtils.show(activity, true, c_2(5, action, activity, false))
            }
        }
    }

    /**
     * Delete, close and open are no-ops that return Unit.
     */
    override fun onDiaryDelete(diary: Diary) { Unit }

    override fun onDiaryShare(diary: Diary) {
        // Sharing opens the diary preview dialog on the adapter's activity.
        DiaryPreviewActivity.showDiaryDialog((target as DiaryListAdapter).activity, diary)
    }

    /**
     * Cancelling finishes the held animation.
     */
    override fun onCancel() {
        (target as AnimationFinisher).finish()
    }

    override fun onClose() { Unit }

    override fun onDiaryOpen(diary: Diary) { Unit }

}
