package androidx.work.impl.model

import accounts.AuthQueue
import accounts.PendingAuth
import anim.AnimationCallback
import com.airbnb.lottie.value.LottieFrameInfo as FrameInfo
import auth.AuthHandler
import auth.AuthRequest
import androidx.viewbinding.ViewBinding as RootBinding
import camera.CameraController
import camera.CameraStates
import camera.CaptureSession
import collection.GrowableArray
import androidx.concurrent.futures.CallbackToFutureAdapter
import components.ComposedComponent
import components.PrimaryComponent
import components.SecondaryComponent
import crashconfig.SettingsRequest
import crashutil.IoUtils
import crashutil.SettingsCallable
import androidx.room.util.query as roomQuery
import garrofen.client.ApiRequest as DriveRequest
import com.google.common.util.concurrent.FutureCallback
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import okhttp3.Call as HttpCall
import inject.InstanceFactory
import inject.InstanceProvider
import jobs.FutureProducer
import jobs.IndexedRunnable
import launch.DeferredView
import listeners.IndexedAnimatorListener
import app.util.Helpers
import mapping.DefaultMapper
import modifier.TreeNode
import notecache.CacheKey
import notecache.CacheSnapshot
import notecache.PageHolder
import notecache.SettingsController
import notedata.NoteEntry
import app.progress2.ProgressListener
import progress.ProgressSource
import androidx.room.RoomSQLiteQuery
import relay.ProgressRelay
import settingscache.SettingsFile
import settingsload.SettingsLoader
import sizing.SizeSpec
import app.progress.ProgressSteps as Smoother
import support.SharedHelper
import com.google.android.gms.tasks.SuccessContinuation as ContinuationStep
import com.google.android.gms.tasks.Task as PendingTask
import com.google.android.gms.tasks.TaskCompletionSource as TaskSource
import com.google.android.gms.tasks.Tasks
import androidx.work.impl.StartStopToken as WorkToken
import androidx.work.impl.StartStopTokens
import uinode.DelegatingTreeNode
import uinode.NodeUtils
import uinode.PositionAwareNode
import uinode.TreeLayoutNode
import android.animation.ValueAnimator
import android.content.Context
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.camera.core.impl.G_2
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.Observable
import androidx.compose.ui.node.LayoutNode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException
import com.google.common.collect.ImmutableList
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.activity.LaunchActivity
import com.squareup.moshi.JsonAdapter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

// x_2 members that copy library internals, moved verbatim (stay in pending):
// camera2's CaptureSession release callback (onSuccess, onFailure(Throwable)), Firebase components'
// composed provider (get), google-api-client's chained unsuccessful-response handler (m),
// Crashlytics' settings fetch continuation (then) and Material's ExtendedFloatingActionButton size
// spec (getWidth, getHeight, getPaddingStart, getPaddingEnd, s). Nothing builds x_2 for these roles
// or calls these members.
private abstract class x_2LibraryCopies : SizeSpec, FutureProducer, ContinuationStep<Any?, Any?>, AuthHandler, InstanceFactory,
    FutureCallback<Any?> {
    var a: Any? = null
    var b: Any? = null

    /**
     * States at index 1 or 5 go straight to the close check. States 6 and 7 go there only when
     * reopening is needed, and 7 only with a nonzero device error. Every other state returns. The
     * device is closed only after the last released session is gone.
     */
    override fun onSuccess(unused: Any?) {
        (b as CameraController).releasedSessions.remove(a as CaptureSession)
        val stateIndex = CameraStates.indexOf((b as CameraController).state)
        if (stateIndex != 1 && stateIndex != 5) {
            if (stateIndex != 6 && (stateIndex != 7 || (b as CameraController).deviceError == 0)) {
                return
            }
            (b as CameraController).debugLog("Camera reopen required. Checking if the current camera can be closed safely.", null)
        }
        if ((b as CameraController).releasedSessions.isEmpty()) {
            val camera = b as CameraController
            if (camera.cameraDevice != null) {
                camera.debugLog("closing camera", null)
                (b as CameraController).cameraDevice.close()
                (b as CameraController).cameraDevice = null
            }
        }
    }

    /**
     * Each call builds a new ComposedComponent from the two providers.
     */
    override fun get(): Any {
        val primary = (a as InstanceProvider).get() as PrimaryComponent
        val secondary = (b as InstanceProvider).get() as SecondaryComponent
        return ComposedComponent(primary, secondary)
    }

    /**
     * A height of -1 fills the parent: parent height minus vertical padding and margins. For
     * example, 200 - (8 + 8) - (4 + 4) = 176. If there is no view parent, or the parent wraps its
     * content, the measured height is used. 0 and -2 also use the measured height; any other value
     * is returned as a fixed height.
     */
    override fun getHeight(): Int {
        val button = b as ExtendedFloatingActionButton
        val height = button.V
        val wrapped: View = (a as SharedHelper).button as ExtendedFloatingActionButton
        if (height == -1) {
            if (button.parent !is View) {
                return wrapped.measuredHeight
            }
            val parent = button.parent as View
            val layoutParams = parent.layoutParams
            if (layoutParams != null && layoutParams.height == -2) {
                return wrapped.measuredHeight
            }
            val paddingTop = parent.paddingTop
            val padding = parent.paddingBottom + paddingTop
            val margins = button.layoutParams as? ViewGroup.MarginLayoutParams
            val margin: Int
            if (margins != null) {
                margin = margins.topMargin + margins.bottomMargin
            } else {
                margin = 0
            }
            return parent.height - margin - padding
        }
        if (height != 0 && height != -2) {
            return height
        }
        return wrapped.measuredHeight
    }

    override fun getPaddingEnd(): Int {
        return (b as ExtendedFloatingActionButton).C
    }

    override fun getPaddingStart(): Int {
        return (b as ExtendedFloatingActionButton).B
    }

    /**
     * Without a width setting, this always fills the parent, falling back to the helper width when
     * there is no view parent or the parent wraps its content.
     */
    override fun getWidth(): Int {
        val button: View = b as ExtendedFloatingActionButton
        val hasViewParent = button.parent is View
        val helper = a as SharedHelper
        if (!hasViewParent) {
            return helper.getWidth()
        }
        val parent = button.parent as View
        val layoutParams = parent.layoutParams
        if (layoutParams != null && layoutParams.width == -2) {
            return helper.getWidth()
        }
        val paddingLeft = parent.paddingLeft
        val padding = parent.paddingRight + paddingLeft
        val margins = button.layoutParams as? ViewGroup.MarginLayoutParams
        val margin: Int
        if (margins != null) {
            margin = margins.leftMargin + margins.rightMargin
        } else {
            margin = 0
        }
        return parent.width - margin - padding
    }

    /**
     * Errors are ignored here.
     */
    override fun onFailure(error: Throwable) {}

    /**
     * This handler runs first, then each queued request's own handler, in queue order. Requests
     * without a handler are skipped. A GoogleAuthIOException from any handler stops the remaining
     * ones.
     */
    @Throws(GoogleAuthIOException::class)
    override fun m(request: AuthRequest) {
        val handler = a as AuthHandler?
        if (handler != null) {
            handler.m(request)
        }
        for (pending in (b as AuthQueue).pending as ArrayList<PendingAuth>) {
            val pendingRequest = pending.request
            val pendingHandler = pendingRequest.handler
            if (pendingHandler != null) {
                pendingHandler.m(pendingRequest)
            }
        }
    }

    /**
     * Width always matches the parent (-1). A stored height of 0 becomes wrap content (-2).
     */
    override fun s(): ViewGroup.LayoutParams {
        val height = (b as ExtendedFloatingActionButton).V
        return ViewGroup.LayoutParams(-1, if (height == 0) -2 else height)
    }

    // Caches the fetched settings to disk, then publishes them.
    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(unused: Any?): PendingTask<Any?> {
        val json = (a as SettingsLoader).executors.network.submit(SettingsCallable(2, this)).get() as JSONObject?
        var writer: FileWriter? = null
        if (json != null) {
            val controller = b as SettingsController
            val settings = (controller.parser as SharedHelper).parseSettings(json)
            val expiresAt = settings.expiresAtMillis
            val cacheFile = controller.cacheIo as SettingsFile
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }
            try {
                // expires_at is added before the write, so the cache file and the logged settings
                // both carry it.
                json.put("expires_at", expiresAt)
                writer = FileWriter(cacheFile.file as File)
                writer.write(json.toString())
                writer.flush()
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
            } finally {
                IoUtils.closeOrLog(writer, "Failed to close settings writer.")
            }
            SettingsController.logSettings(json, "Loaded settings: ")
            val instanceId = (controller.request as SettingsRequest).instanceId
            val editor = (controller.context as Context)
                .getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            (controller.settingsRef as AtomicReference<Any?>).set(settings)
            ((controller.taskRef as AtomicReference<*>).get() as TaskSource<Any?>).trySetResult(settings)
        }
        return Tasks.forResult(null)
    }

}
