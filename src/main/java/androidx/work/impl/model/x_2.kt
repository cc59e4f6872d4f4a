/*
 * Holds two untyped slots, a and b, whose meaning is set by the constructor used, and implements
 * several unrelated callback and data roles over them, each casting the slots to the type it
 * needs. The roles are: a lock-guarded StartStopTokens store, an observable whose observers are
 * backed by live data, an OkHttp callback that reports a string to a function, a progress relay, a
 * Lottie frame value source, a drive file request, a view binding and a work-tag query. Only the
 * methods that match the building constructor may be called; any other call fails on a cast or on
 * b!!.
 */
package androidx.work.impl.model

import com.airbnb.lottie.value.LottieFrameInfo as FrameInfo
import androidx.viewbinding.ViewBinding as RootBinding
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.room.util.query as roomQuery
import garrofen.client.ApiRequest as DriveRequest
import com.google.common.util.concurrent.FutureCallback
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import okhttp3.Call as HttpCall
import app.util.Helpers
import app.progress2.ProgressListener
import androidx.room.RoomSQLiteQuery
import app.progress.ProgressSteps as Smoother
import com.google.android.gms.tasks.SuccessContinuation as ContinuationStep
import com.google.android.gms.tasks.Task as PendingTask
import com.google.android.gms.tasks.TaskCompletionSource as TaskSource
import com.google.android.gms.tasks.Tasks
import androidx.work.impl.StartStopToken as WorkToken
import androidx.work.impl.StartStopTokens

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

class x_2 : HttpCallback, ProgressListener, RootBinding, Observable<Any?>,
    DriveRequest {
    /**
     * Main slot, such as a token store, live data, callback function, view, database or frame
     * info, depending on the constructor.
     */
    @JvmField
    var a: Any? = null

    /**
     * Second slot, such as a lock object, observer map, JSON adapter, smoother, lazy view or
     * constant value.
     */
    @JvmField
    var b: Any? = null

    /**
     * The arguments are stored swapped: x_2(p, q) sets b = p and a = q.
     */
    constructor(second: Any?, first: Any?) {
        b = second
        a = first
    }

    /**
     * Unlike the two-argument form, this keeps the order: a = first, b = second. The marker only
     * selects this overload.
     */
    constructor(first: Any?, second: Any?, marker: Boolean) {
        a = first
        b = second
    }

    /**
     * Kind 4 gives two counters, and kind 13 gives live data plus the observer map used by
     * addObserver and removeObserver. Any other kind gives a FrameInfo reused by w, with b null,
     * so u returns null until b is assigned.
     */
    constructor(kind: Int) {
        when (kind) {
            4 -> {
                a = AtomicInteger()
                b = AtomicInteger()
            }
            7 -> error("x_2 kind 7: library copy (Compose), see x_2Unreached.kt")
            9 -> error("x_2 kind 9: names classes that exist nowhere, see x_2Unreached.kt")
            13 -> {
                a = MutableLiveData<Any?>()
                b = HashMap<Any?, Any?>()
            }
            else -> {
                a = FrameInfo<Any?>()
                b = null
            }
        }
    }

    /**
     * Animates from 1 to 0 when reverse is set, otherwise from 0 to 1. b stays null.
     */
    constructor(reverse: Boolean) {
        if (reverse) {
            a = ValueAnimator.ofFloat(1.0f, 0.0f)
        } else {
            a = ValueAnimator.ofFloat(0.0f, 1.0f)
        }
    }

    /**
     * The fresh object in b is a private lock, so A, B, E and g never touch the token store
     * concurrently.
     */
    constructor(tokens: StartStopTokens) {
        a = tokens
        b = Any()
    }

    constructor(list: ImmutableList<*>, values: IntArray) {
        a = ImmutableList.copyOf(list)
        // The IntArray reference is kept, so later changes by the caller show through here.
        b = values
    }

    /**
     * Both slots start null, and every role method needs them assigned first.
     */
    constructor()

    fun A(id: WorkGenerationalId): WorkToken? {
        synchronized(b!!) {
            return (a as StartStopTokens).remove(id)
        }
    }

    fun B(workSpecId: String): List<*> {
        synchronized(b!!) {
            return (a as StartStopTokens).remove(workSpecId)
        }
    }

    /**
     * Calling p() creates the lazy view if it has not been made yet. The view is removed only when
     * it has a ViewGroup parent.
     */
    fun C() {
        (p().parent as? ViewGroup)?.removeView(p())
    }

    fun E(id: WorkGenerationalId): WorkToken? {
        synchronized(b!!) {
            return (a as StartStopTokens).tokenFor(id)
        }
    }

    /**
     * Removal from the map and disable() happen under the map lock. The remaining work is handed
     * to the D1_2.v() executor.
     */
    override fun removeObserver(observer: Observable.Observer<in Any?>) {
        synchronized(b as HashMap<Any?, Any?>) {
            val wrapper = (b as HashMap<Any?, Any?>).remove(observer) as LiveDataObservable.LiveDataObserverAdapter<*>?
            if (wrapper != null) {
                wrapper.disable()
                D1_2.v().execute(G_2(this, 3, wrapper))
            }
        }
    }

    override fun fetchData(): com.google.common.util.concurrent.ListenableFuture<Any?> {
        // The string the lambda returns becomes the future's debug tag. The completer is passed to
        // the queued task, which finishes the future.
        return CallbackToFutureAdapter.getFuture { completer ->
            // The current value is read on the main thread, where the live data is updated.
            D1_2.v().execute(G_2(this, 4, completer))
            "$this [fetch@${android.os.SystemClock.uptimeMillis()}]"
        }
    }

    override val params: Map<String, String?>
        get() = mapOf(
            Pair("drive_id", a as String?), Pair("file_id", b as String?),
            Pair("video_thumbnail_time", null), Pair("video_thumbnail_width", null),
            Pair("image_thumbnail_width", null)
        )

    fun f() {
        b = null
        a = null
    }

    fun g(id: WorkGenerationalId): Boolean {
        synchronized(b!!) {
            return (a as StartStopTokens).contains(id)
        }
    }

    override fun getRoot(): View {
        return a as ConstraintLayout
    }

    /**
     * A transport failure gives the same "" as the failed-response branches of onResponse, so the
     * callback cannot tell them apart.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        (a as (String) -> Any?).invoke("")
    }

    fun j() {
        // The overlay is attached to the root view above the content frame. Calling j twice
        // without C would add a view that already has a parent, which ViewGroup rejects.
        val rootView = ((a as LaunchActivity).findViewById<View>(android.R.id.content) as ViewGroup).rootView
        (rootView as? ViewGroup)?.addView((b as Lazy<*>).value as ViewGroup)
    }

    fun k() {
        (a as PopupWindow?)?.dismiss()
        a = null
        b = null
    }

    /**
     * Adding the same observer again replaces its wrapper. The old wrapper is disabled right away
     * under the lock, and its detach comes before the new observeForever in the same queued task.
     */
    override fun addObserver(executor: Executor, observer: Observable.Observer<in Any?>) {
        synchronized(b as HashMap<Any?, Any?>) {
            val previous = (b as HashMap<Any?, Any?>)[observer] as LiveDataObservable.LiveDataObserverAdapter<*>?
            if (previous != null) {
                previous.disable()
            }
            val wrapper = LiveDataObservable.LiveDataObserverAdapter(executor, observer)
            (b as HashMap<Any?, Any?>)[observer] = wrapper
            // The queued task first removes the old wrapper, then adds the new one, so an observer
            // never has two wrappers attached.
            D1_2.v().execute { val live = a as MutableLiveData<LiveDataObservable.Result<Any?>>; if (previous != null) live.removeObserver(previous as LiveDataObservable.LiveDataObserverAdapter<Any?>); live.observeForever(wrapper as LiveDataObservable.LiveDataObserverAdapter<Any?>) }
        }
    }

    override val path: String
        get() = "adrive/v1.0/openFile/get"

    /**
     * Reading the Lazy value builds the view on first use. Later calls return the same instance.
     */
    fun p(): ViewGroup {
        return (b as Lazy<*>).value as ViewGroup
    }

    fun r(workSpecId: String): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        query.bindString(1, workSpecId)
        val database = a as WorkDatabase_Impl
        // The query must not run on a thread inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor = roomQuery(database, query, false, null)
        val list: ArrayList<String?>
        try {
            // Sizing the list from the cursor count avoids regrowth. A spec with no tags gives an
            // empty list.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        } finally {
            // Closing the cursor and then releasing the query returns it to Room's pool, even if
            // reading throws.
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * The frame is ignored, so every frame gets the same value from b.
     */
    fun u(frame: FrameInfo<*>): Any? {
        return b
    }

    override fun onProgress(value: Float) {
        val listener = a as ProgressListener
        // The sentinels -1 and -2 are forwarded unchanged and bypass the smoother.
        if (value == -1.0f) {
            listener.onProgress(value)
            return
        }
        if (value == -2.0f) {
            listener.onProgress(value)
            return
        }
        val smoother = b as Smoother
        // Other values update step 0 only. The listener gets the weighted total across all steps,
        // not the raw value.
        smoother.setStepProgress(value, 0)
        listener.onProgress(smoother.weightedProgress())
    }

    fun w(
        startFrame: Float,
        endFrame: Float,
        startValue: Any?,
        endValue: Any?,
        linearProgress: Float,
        interpolatedProgress: Float,
        overallProgress: Float
    ): Any? {
        // The single FrameInfo is overwritten in place on every call rather than allocated per
        // frame.
        val frame = a as FrameInfo<Any?>
        frame.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress)
        return u(frame)
    }

    /**
     * A non-successful response is closed and gives "". A non-empty data string wins. Empty or
     * null data falls back to the localized message, then to "". A missing body or unparsed result
     * gives "".
     */
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        if (response.isSuccessful) {
            val callback = a as (String) -> Any?
            val fallback = ""
            val body = response.body
            if (body != null) {
                // string() reads the whole body into memory, which also closes it.
                val json = body.string()
                val result = (b as JsonAdapter<*>).fromJson(json) as MyResult<*>?
                val message = "requestEmailCode result: $result"
                // The log always says localizedMessage:null, whatever the result holds.
                Helpers.log(Thread.currentThread().name, ":", message, " localizedMessage:null", "ChinaUserManager")
                if (result != null) {
                    result.isSuccess()
                    val data = result.data as String?
                    if (data != null) {
                        if (data.length == 0) {
                            val localizedMessage = result.getLocalizedMessage()
                            callback.invoke(if (localizedMessage != null) localizedMessage else fallback)
                            return
                        }
                        callback.invoke(data)
                        return
                    }
                    val localizedMessage = result.getLocalizedMessage()
                    callback.invoke(if (localizedMessage != null) localizedMessage else fallback)
                    return
                }
                callback.invoke("")
                return
            }
            callback.invoke("")
        } else {
            // Closing the response frees its connection before the empty result is reported.
            response.close()
            (a as (String) -> Any?).invoke("")
        }
    }

}
