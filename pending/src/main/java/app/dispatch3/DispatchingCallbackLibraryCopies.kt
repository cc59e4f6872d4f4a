// DispatchingCallback's int-tag branches and members that copy library internals or that nothing
// reaches, moved verbatim out of DispatchingCallback.kt (which fails on these tags with an error
// naming this file). No call site in src/main/java, stubs/ or pending/ reaches them, so this file
// stays out of the build.
//
package app.dispatch3

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.progress2.ProgressListener
import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.camera.core.impl.CameraRepository
import androidx.camera.core.impl.G_2
import androidx.camera.view.PreviewView
import androidx.media3.common.A_2
import androidx.media3.common.Player.Listener as H_2
import androidx.media3.common.S_2
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import bridge.InfoProvider
import app.panel.SoundRecordFragment
import camera.FailureResult
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.common.collect.LinkedListMultimap
import com.google.common.collect.j_2
import com.google.common.collect.v5
import com.google.common.reflect.I_2
import com.google.common.util.concurrent.ListenableFuture
import com.loper7.date_time_picker.controller.DateTimeController
import com.loper7.date_time_picker.number_picker.NumberPicker
import com.lp.diary.time.lock.feature.backup.ImportGuideDocumentSaver
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.panel.sound.SoundRecordView
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import androidx.core.view.accessibility.AccessibilityViewCommand as BackupPresenter
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments
import completer.BitmapCache2
import completer.Completer
import components.ActionHolder
import com.bumptech.glide.ViewDragCallback
import container.ComponentLookup
import extractor.StreamInfo
import extractor.SuspendFunction2
import futures.FutureFunction
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsWrapper
import app.launch.BaseActivity
import mapping.ValueMapper
import app.diary.adapter.DiaryMultiAdapter
import platform.SystemChecks
import preview.TextureViewSurface
import recording.SoundPanel
import sink.Sink
import tasks.FetchTask
import text.SubtitleCues
import work.ActivityFlow
import work.FetchOperation
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.Executor

// DispatchingCallback: tag 25, which no call site constructs
private fun DispatchingCallback.copyTag25(output: Any?): Any? = when (kind) {
            25 -> {
                // A null URI means nothing was picked, so no import is started.
                val uri = output as Uri?
                if (uri != null) {
                    val activity = target as ThirdPartyImportSourceActivity
                    activity.lifecycleScope.launch(block = ImportGuideDocumentSaver(activity, uri, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                }
            }
    else -> null
}

// DispatchingCallback: tag else, which no call site constructs
private fun DispatchingCallback.copyTagelse(output: Any?): Any? = when (kind) {
            else -> {
                val uri = output as Uri?
                val fragment = target as DiaryCommentComposerDialogFragment
                // The attempt counter is reset before the task is posted, so that task starts
                // counting from zero. The post happens even when no file was chosen.
                fragment.focusAttempts = 0
                val input = fragment.input
                input.post(com.lp.diary.time.lock.feature.review.CommentDismissTask(fragment, 2))
                if (uri != null) {
                    fragment.lifecycleScope.launch(block = com.lp.diary.time.lock.feature.review.AttachFileLambda(fragment, uri, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
                }
            }
}

// Members of DispatchingCallback moved verbatim; nothing reaches them
private class DispatchingCallbackCopies(val kind: Int, val target: Any) {
    /**
     * This ignores kind and always casts target to BaseActivity.
     */
    override fun apply(input: Any?): ListenableFuture<*> {
        return (target as BaseActivity).invoke(input) as ListenableFuture<*>
    }

    /**
     * A kind that does not match the runtime type of target fails with ClassCastException.
     */
    override fun transform(input: Any?): Any? {
        return when (kind) {
            23 -> {
                @Suppress("UNCHECKED_CAST")
                (((target as j_2).c as v5).e as LinkedListMultimap<Any?, Any?>).get(input)
            }

            4 -> {
                val id = input as Long
                (target as ActivityFlow).lookup(id)
            }

            else -> {
                val type = input as Type
                (target as I_2).b(type)
            }
        }
    }

    /**
     * Converts microseconds to a sample index and clamps it to [0, totalSamples - 1]. For example,
     * 2,000,000 at 44,100 Hz gives 88,200, which becomes 49,999 when totalSamples is 50,000.
     * Multiplying before dividing keeps sub-second precision.
     */
    override fun scaleTimeUs(uptimeMs: Long): Long {
        val presenter = target as StreamInfo
        return Util.constrainValue(uptimeMs * presenter.sampleRate / 1000000L, 0L, presenter.totalSamples - 1L)
    }

    fun onUseCaseChanged(result: com.bumptech.glide.d_2) {
        val view = target as PreviewView
        // Logs only when the change failed and view.h is set. Nothing else is done.
        if (result is FailureResult && view.h != null) {
            w1_2.G("CameraController", "Use cases not attached to camera.")
        }
    }

    override fun createComponent(container: ComponentLookup): Any {
        return DiaryMultiAdapter(
            container.get(Context::class.java) as Context,
            (container.get(com.google.firebase.e_2::class.java) as com.google.firebase.e_2).c(),
            container.setOf(ActionHolder.of(SystemChecks::class.java)),
            container.providerOf(InfoProvider::class.java),
            container.getQualified(target as ActionHolder) as Executor
        )
    }

    /**
     * Each kind calls a different listener method. Any kind not listed treats target as a List.
     */
    override fun invoke(value: Any) {
        val listener = value as H_2
        when (kind) {
            16 -> listener.v(target as androidx.media3.common.C_2)
            11 -> listener.s(target as A_2)
            12 -> listener.i(target as androidx.media3.common.d_2)
            13 -> listener.t(target as S_2)
            14 -> listener.k(target as SubtitleCues)
            15 -> listener.s((target as androidx.media3.exoplayer.t_2).a.t2)
            else -> listener.z(target as List<*>)
        }
    }

    /**
     * The returned string serves only as a label. Kind 9 assigns the completer while holding the
     * repository's lock object.
     */
    override fun handleResult(e: Completer): Any {
        return when (kind) {
            8 -> {
                (target as TextureViewSurface).nextFrameCompleter.set(e)
                "textureViewImpl_waitForNextFrame"
            }

            9 -> {
                val repository = target as CameraRepository
                // Guarded by repository.mCamerasLock, so e is written under the same lock as other code that
                // synchronizes on it.
                synchronized(repository.mCamerasLock) {
                    repository.mDeinitCompleter = e
                    "CameraRepository-deinit"
                }
            }

            5 -> {
                val operation = target as FetchOperation
                operation.host.executor.execute(FetchTask(operation, 14, e))
                "fetchData"
            }

            else -> {
                val model = target as androidx.work.impl.model.x_2
                D1_2.v().execute(G_2(model, 4, e))
                "${model} [fetch@${SystemClock.uptimeMillis()}]"
            }
        }
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        DateTimeController.a(target as DateTimeController, picker, oldVal, newVal)
    }

    override fun perform(view: View, arguments: CommandArguments?): Boolean {
        return (target as BottomSheetDragHandleView).e()
    }

}
