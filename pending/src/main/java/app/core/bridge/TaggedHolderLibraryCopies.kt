/*
 * Holds a kind tag and a target object, and each method casts that target to the one type it needs
 * and forwards the call to it. A call on a holder whose target has a different type throws
 * ClassCastException. Only two constructors set the tag: 17 for a stream-sharing camera config and
 * 7 for a platform ContentInfo. The write methods pass this holder into each element's encode
 * call, so those elements write their bytes back through the same object. The recording callbacks
 * finish the extractor's in-progress recording, and then() sends cached crash reports once
 * settings arrive.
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

// TaggedHolder members that copy library internals, moved verbatim (stay in
// pending): CameraX stream sharing (the l0_2 constructor, n(), r()) and Recorder (onResult, onError),
// Alipay's AuthTask (execute), Bouncy Castle ASN.1 output (writeElements, writeEncodingIL,
// writePrimitive(s), createEmptyScroller, createStreamWriter), ContentInfoCompat (kind 7),
// Material's ExtendedFloatingActionButton size (getWidth, getHeight, paddings, getLayoutParams),
// the LayoutInflater factory wrapper (onCreateView) and Crashlytics' startup continuation (then).
// No call site constructs these kinds or calls these members.
private abstract class TaggedHolderLibraryCopies(@JvmField val kind: Int, @JvmField val target: Any) {
    /**
     * Rejects a config whose target class is set to anything but SharedStreamCase. A lookup that
     * throws IllegalArgumentException counts as unset.
     */
    constructor(config: l0_2) : this(17, config) {
        val targetClass: Class<*>? = try {
            config.d(PendingMedia.OPTION_TARGET_CLASS) as Class<*>?
        } catch (e: IllegalArgumentException) {
            null
        }
        // Only a non-null class other than SharedStreamCase is rejected. The check runs before any
        // option is written, so a rejected config is left unchanged.
        if (targetClass != null && targetClass != SharedStreamCase::class.java) {
            throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
        }
        // Capture type and target class are always overwritten, but the target name is kept when
        // the caller set one.
        config.p(O0.B0, CaptureType.STREAM_SHARING)
        config.p(PendingMedia.OPTION_TARGET_CLASS, SharedStreamCase::class.java)
        val targetName: Any? = try {
            // The same lookup pattern as for the target class, so a missing name counts as null
            // rather than failing the constructor.
            config.d(PendingMedia.OPTION_TARGET_NAME)
        } catch (e: IllegalArgumentException) {
            null
        }
        if (targetName == null) {
            // The random UUID suffix keeps names unique when several configs are built without a
            // name.
            config.p(PendingMedia.OPTION_TARGET_NAME, SharedStreamCase::class.java.canonicalName + "-" + UUID.randomUUID())
        }
    }

    constructor(info: ContentInfo) : this(7, info)

    override fun execute() {
        // Passes the held task to the static AuthTask.a rather than calling a method on the task.
        AuthTask.a(target as AuthTask)
    }

    override fun onResult(result: Any?) {
        // The result value is ignored. The recording is finalized with the stop error and cause
        // already recorded on the extractor.
        w1_2.k("Recorder", "Encodings end successfully.")
        val x = target as ArchiveExtractor
        x.finalizeInProgressRecording(x.recordingStopError, x.recordingStopErrorCause)
    }

    /**
     * Wraps the same byte stream this holder writes to. createStreamWriter does the same with a
     * RefUpdater.
     */
    fun createEmptyScroller(): EmptyScroller = EmptyScroller(25, target as ByteArrayOutputStream)

    @Throws(IOException::class)
    fun writeElements(elements: Array<Encodable>) {
        for (element in elements) {
            // Each element is turned into its primitive form before encoding, in array order, with
            // true passed every time. An empty array writes nothing.
            element.toPrimitive().encode(this, true)
        }
    }

    // Indefinite length: 0x80, the elements, then two end-of-contents bytes
    @Throws(IOException::class)
    fun writeEncodingIL(withTag: Boolean, tag: Int, elements: Array<Encodable>) {
        writeTag(tag, withTag)
        writeByte(128)
        writeElements(elements)
        writeByte(0)
        writeByte(0)
    }

    @Throws(IOException::class)
    fun writePrimitive(primitive: SummaryIndex) {
        // Unlike writeElements, the value is encoded as given, with no toPrimitive step.
        primitive.encode(this, true)
    }

    @Throws(IOException::class)
    fun writePrimitives(primitives: Array<SummaryIndex>) {
        for (primitive in primitives) {
            primitive.encode(this, true)
        }
    }

    /**
     * The clip, flags and source getters read straight from the held ContentInfo on each call.
     * Nothing is cached.
     */
    override fun getClip(): ClipData = (target as ContentInfo).clip

    override fun getFlags(): Int = (target as ContentInfo).flags

    /**
     * Width and height both return collapsedSize, so the reported size is square. Both paddings
     * return collapsedPadding.
     */
    override fun getHeight(): Int = (target as ExtendedFloatingActionButton).collapsedSize

    override fun getPaddingEnd(): Int = (target as ExtendedFloatingActionButton).collapsedPadding

    override fun getPaddingStart(): Int = (target as ExtendedFloatingActionButton).collapsedPadding

    override fun getSource(): Int = (target as ContentInfo).source

    override fun getWidth(): Int = (target as ExtendedFloatingActionButton).collapsedSize

    override fun onError(error: Throwable?) {
        val x = target as ArchiveExtractor
        // Fails fast when no recording is in progress. onResult makes no such check before
        // finalizing.
        AppUtils.checkState("In-progress recording shouldn't be null", x.inProgressRecording != null)
        w1_2.k("Recorder", "Encodings end with error: $error")
        // The code passed depends only on whether mediaMuxer exists yet.
        x.finalizeInProgressRecording(if (x.mediaMuxer == null) 8 else 6, error)
    }

    /**
     * Returns the held config itself, the same object the kind-17 constructor changed.
     */
    override fun n(): k0_2 = target as l0_2

    /**
     * The parent argument is dropped. The call goes to the wrapped factory's three-argument
     * onCreateView.
     */
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet?): View? =
        (target as LayoutInflater.Factory).onCreateView(name, context, attrs)

    override fun getWrapped(): ContentInfo = target as ContentInfo

    override fun r(): O0 {
        // Each call builds a new SharedStreamConfig from p0_2.a applied to the held config.
        val config = SharedStreamConfig(p0_2.a(target as l0_2))
        return config
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        // Same square collapsedSize as getWidth and getHeight, so layout and reported size agree.
        val target = target as ExtendedFloatingActionButton
        return ViewGroup.LayoutParams(target.collapsedSize, target.collapsedSize)
    }

    override fun then(settings: Any?): PendingTask<Any?> {
        // A nullable cast, so a null settings value is handled below instead of failing the cast.
        val appSettings = settings as AppSettings?
        if (appSettings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
            // An already completed task with a null result, so the caller's task chain goes on
            // without sending anything.
            return Tasks.forResult(null)
        }
        val holder = target as e_2
        // App exception events are logged before the cached reports are sent.
        CrashController.logAppExceptionEvents(holder.b as CrashController)
        val controller = holder.b as CrashController
        // Sends on the background worker's executor. The null argument is passed as given.
        controller.reportingCoordinator.sendReports(controller.backgroundWorker.executor, null)
        // Set only after sendReports has been started, so waiters see reports as handled.
        controller.unsentReportsHandled.trySetResult(null)
        return Tasks.forResult(null)
    }

    fun createStreamWriter(): RefUpdater = RefUpdater(25, target as ByteArrayOutputStream)

}
