package androidx.work.impl.model

import anim.AnimationCallback
import com.airbnb.lottie.value.LottieFrameInfo as FrameInfo
import androidx.viewbinding.ViewBinding as RootBinding
import collection.GrowableArray
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.room.util.query as roomQuery
import garrofen.client.ApiRequest as DriveRequest
import com.google.common.util.concurrent.FutureCallback
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import okhttp3.Call as HttpCall
import jobs.IndexedRunnable
import launch.DeferredView
import listeners.IndexedAnimatorListener
import app.util.Helpers
import mapping.DefaultMapper
import modifier.TreeNode
import notecache.CacheKey
import notecache.CacheSnapshot
import notecache.PageHolder
import notedata.NoteEntry
import app.progress2.ProgressListener
import progress.ProgressSource
import androidx.room.RoomSQLiteQuery
import relay.ProgressRelay
import app.progress.ProgressSteps as Smoother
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

/**
 * The two untyped slots a and b mean different things depending on which constructor built the
 * instance. Each method casts them to the types it expects, so calling a method on an instance
 * built for another role throws ClassCastException.
 */
class x_2 : HttpCallback, ProgressListener, RootBinding, Observable<Any?>,
    DriveRequest {
    @JvmField
    var a: Any? = null

    @JvmField
    var b: Any? = null

    /**
     * The first argument goes to b and the second to a, the reverse of the three-argument form.
     */
    constructor(second: Any?, first: Any?) {
        b = second
        a = first
    }

    /**
     * The marker flag only selects this overload; its value is never read.
     */
    constructor(first: Any?, second: Any?, marker: Boolean) {
        a = first
        b = second
    }

    /**
     * Any kind other than 4, 7, 9 or 13, including 0, gets a FrameInfo in a and leaves b null.
     */
    constructor(kind: Int) {
        when (kind) {
            4 -> {
                a = AtomicInteger()
                b = AtomicInteger()
            }
            7 -> a = GrowableArray(arrayOfNulls<TreeLayoutNode>(16))
            9 -> {
                val mapper = DefaultMapper.DEFAULT
                a = SparseIntArray()
                b = mapper
            }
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
     * With reverse set, the animator runs from 1 to 0 instead of from 0 to 1.
     */
    constructor(reverse: Boolean) {
        if (reverse) {
            a = ValueAnimator.ofFloat(1.0f, 0.0f)
        } else {
            a = ValueAnimator.ofFloat(0.0f, 1.0f)
        }
    }

    /**
     * b is a fresh lock object, private to this instance. A, B, E and g all synchronize on it
     * before touching the tokens in a.
     */
    constructor(tokens: StartStopTokens) {
        a = tokens
        b = Any()
    }

    constructor(activity: LaunchActivity) {
        a = activity
        b = com.google.firebase.b_2.l(DeferredView(4, this))
    }

    constructor(list: ImmutableList<*>, values: IntArray) {
        // a keeps an immutable copy, so later changes to the caller's list do not show through.
        a = ImmutableList.copyOf(list)
        b = values
    }

    /**
     * Both slots stay null until assigned directly.
     */
    constructor()

    fun A(id: WorkGenerationalId): WorkToken? {
        val token: WorkToken?
        synchronized(b!!) {
            token = (a as StartStopTokens).remove(id)
        }
        return token
    }

    fun B(workSpecId: String): List<*> {
        val list: List<*>
        synchronized(b!!) {
            list = (a as StartStopTokens).remove(workSpecId)
        }
        return list
    }

    /**
     * Does nothing when the view has no ViewGroup parent.
     */
    fun C() {
        val parent = p().parent
        val group: ViewGroup?
        if (parent is ViewGroup) {
            group = parent
        } else {
            group = null
        }
        if (group != null) {
            group.removeView(p())
        }
    }

    /**
     * Reuses entries only when the snapshot belongs to the same notebook and environment and the
     * key is cacheable. Only entries whose summary is unchanged are kept. For example, cached
     * summaries 1, 2 and 3 against new summaries 1, changed 2 and 4 return entry 1 alone. Returns
     * an empty map when there is no usable snapshot.
     */
    fun D(key: CacheKey): Map<*, *> {
        var cache = a as CacheSnapshot?
        if (cache != null) {
            if (key.isCacheable()) {
                val cachedKey = cache.key
                if (cachedKey.notebookID == key.notebookID) {
                    if (cachedKey.environment != key.environment) {
                        cache = null
                    }
                } else {
                    cache = null
                }
            } else {
                cache = null
            }
            if (cache != null) {
                val cachedSummaries = cache.key.summaries.associateBy { it.id }
                val unchanged = key.summaries.filter { cachedSummaries[it.id] == it }
                val unchangedIds = unchanged.map { it.id }.toSet()
                val kept = cache.entries.filter { unchangedIds.contains(it.id) }
                return kept.associateBy { it.id }
            }
        }
        return emptyMap<Any?, Any?>()
    }

    fun E(id: WorkGenerationalId): WorkToken? {
        val token: WorkToken?
        synchronized(b!!) {
            token = (a as StartStopTokens).tokenFor(id)
        }
        return token
    }

    /**
     * The wrapper is marked inactive under the lock, before the executor task for it runs.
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
        return CallbackToFutureAdapter.getFuture { completer ->
            // The current value is read on the main thread, where the live data is updated.
            D1_2.v().execute(G_2(this, 4, completer))
            "$this [fetch@${android.os.SystemClock.uptimeMillis()}]"
        }
    }

    /**
     * The listener is attached only when a callback is present.
     */
    fun d(): ValueAnimator {
        val callback = b as AnimationCallback?
        val animator = a as ValueAnimator
        if (callback != null) {
            animator.addListener(IndexedAnimatorListener(15, this))
        }
        return animator
    }

    /**
     * The thumbnail parameters are always sent as null.
     */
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
        val containsKey: Boolean
        synchronized(b!!) {
            containsKey = (a as StartStopTokens).contains(id)
        }
        return containsKey
    }

    override fun getRoot(): View {
        return a as ConstraintLayout
    }

    /**
     * A network failure is reported as an empty string, the same value used for an unusable
     * response.
     */
    override fun onFailure(call: HttpCall, e: IOException) {
        (a as (String) -> Any?).invoke("")
    }

    fun j() {
        val rootView = ((a as LaunchActivity).findViewById<View>(android.R.id.content) as ViewGroup).rootView
        val group: ViewGroup?
        if (rootView is ViewGroup) {
            group = rootView
        } else {
            group = null
        }
        if (group != null) {
            group.addView((b as Lazy<*>).value as ViewGroup)
        }
    }

    /**
     * Dismisses the popup if present and clears both slots. A second call finds a null and only
     * clears again.
     */
    fun k() {
        val popup = a as PopupWindow?
        if (popup != null) {
            popup.dismiss()
        }
        a = null
        b = null
    }

    /**
     * Re-registering an observer deactivates its previous wrapper. Both the old and new wrappers
     * are handed to the dispatched task.
     */
    override fun addObserver(executor: Executor, observer: Observable.Observer<in Any?>) {
        synchronized(b as HashMap<Any?, Any?>) {
            val previous = (b as HashMap<Any?, Any?>)[observer] as LiveDataObservable.LiveDataObserverAdapter<*>?
            if (previous != null) {
                previous.disable()
            }
            val wrapper = LiveDataObservable.LiveDataObserverAdapter(executor, observer)
            (b as HashMap<Any?, Any?>)[observer] = wrapper
            D1_2.v().execute(IndexedRunnable(24, this, previous, wrapper))
        }
    }

    override val path: String
        get() = "adrive/v1.0/openFile/get"

    fun p(): ViewGroup {
        return (b as Lazy<*>).value as ViewGroup
    }

    override fun q(value: Float, source: ProgressSource) {
        ProgressRelay.forward(this, value)
    }

    /**
     * The list is presized to the row count. The cursor is closed and the query released even if
     * reading a row throws.
     */
    fun r(workSpecId: String): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1)
        query.bindString(1, workSpecId)
        val database = a as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = roomQuery(database, query, false, null)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    fun u(frame: FrameInfo<*>): Any? {
        return b
    }

    /**
     * The values -1 and -2 bypass the smoother and are forwarded unchanged.
     */
    override fun onProgress(value: Float) {
        val listener = a as ProgressListener
        if (value == -1.0f) {
            listener.onProgress(value)
            return
        }
        if (value == -2.0f) {
            listener.onProgress(value)
            return
        }
        val smoother = b as Smoother
        smoother.setStepProgress(value, 0)
        listener.onProgress(smoother.weightedProgress())
    }

    /**
     * A single FrameInfo is reused and overwritten on every call. The returned value is b,
     * whatever the frame holds.
     */
    fun w(
        startFrame: Float,
        endFrame: Float,
        startValue: Any?,
        endValue: Any?,
        linearProgress: Float,
        interpolatedProgress: Float,
        overallProgress: Float
    ): Any? {
        val frame = a as FrameInfo<Any?>
        frame.set(startFrame, endFrame, startValue, endValue, linearProgress, interpolatedProgress, overallProgress)
        return u(frame)
    }

    /**
     * A non-successful response never invokes the callback. A non-empty data string wins. Empty or
     * null data falls back to the localized message, then to "". A missing body or unparsed result
     * gives "".
     */
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        if (response.isSuccessful) {
            val callback = a as (String) -> Any?
            val fallback = ""
            val body = response.body
            if (body != null) {
                val json = body.string()
                val result = (b as JsonAdapter<*>).fromJson(json) as MyResult<*>?
                val message = "requestEmailCode result: $result"
                Helpers.log(Thread.currentThread().name, ":", message, " localizedMessage:null", "ChinaUserManager")
                if (result != null) {
                    result.isSuccess()
                    val data = result.data as String?
                    if (data != null) {
                        if (data.length == 0) {
                            val localizedMessage = result.localizedMessage
                            callback.invoke(if (localizedMessage != null) localizedMessage else fallback)
                            return
                        }
                        callback.invoke(data)
                        return
                    }
                    val localizedMessage = result.localizedMessage
                    callback.invoke(if (localizedMessage != null) localizedMessage else fallback)
                    return
                }
                callback.invoke("")
                return
            }
            callback.invoke("")
        }
    }

    /**
     * Unlike D, this returns the snapshot only on an exact key match.
     */
    fun y(key: CacheKey): CacheSnapshot? {
        val cache = a as CacheSnapshot?
        if (cache != null && key.isCacheable() && cache.key == key) {
            return cache
        }
        return null
    }

    /**
     * Size estimate: 4 bytes per text character plus 256 bytes per page item. For example, 1000
     * items and 50000 characters give 256000 + 200000 = 456000, well under the limit. Oversized or
     * non-cacheable input clears any earlier snapshot.
     */
    fun z(key: CacheKey, entries: List<NoteEntry>, media: LinkedHashMap<*, *>, pages: List<PageHolder>) {
        var textSize = 0L
        for (entry in entries) {
            var entryTextSize = 0L
            for (item in entry.items) {
                entryTextSize += item.text.length.toLong() * 4
            }
            textSize += entryTextSize
        }
        var itemCount = 0L
        for (page in pages) {
            itemCount += page.page.items.size.toLong()
        }
        // A snapshot is kept only while its estimated size stays within 16 MiB.
        if (key.isCacheable() && itemCount * 256 + textSize <= 16777216L) {
            val snapshotKey = CacheKey(
                key.notebookID, key.summaries.toList(), key.settings,
                key.paperColor, key.style, key.environment
            )
            // Lists and the media map are copied so that later changes by the caller cannot alter
            // the snapshot.
            val snapshotEntries = entries.map { it.copy(items = it.items.toList()) }
            val snapshotMedia = media.toMutableMap()
            val snapshotPages = pages.map { it.page }
            a = CacheSnapshot(snapshotKey, snapshotEntries, snapshotMedia, snapshotPages)
            return
        }
        a = null
    }

    companion object {
        // Notifies the position-aware modifier nodes of an idle, attached layout node, then walks its children.
        @JvmStatic
        fun n(node: TreeLayoutNode) {
            val progress = node.layoutProgress
            val state = progress.state
            var index = 0
            if (state == LayoutNode.LayoutState.Idle && !progress.measurePending && !progress.layoutPending &&
                !node.isDeactivated && node.isAttached()
            ) {
                var current: TreeNode? = node.nodes.head as TreeNode
                // If the head's aggregate set lacks bit 0x100, no node in the chain has it, and
                // the scan is skipped.
                if ((current!!.aggregateKindSet and 0x100) != 0) {
                    while (current != null) {
                        if ((current.kindSet and 0x100) != 0) {
                            var visiting: TreeNode? = current
                            var stack: GrowableArray? = null
                            while (visiting != null) {
                                if (visiting is PositionAwareNode) {
                                    visiting.onPositioned(NodeUtils.coordinatorFor(visiting, 256))
                                } else if ((visiting.kindSet and 0x100) != 0 && visiting is DelegatingTreeNode) {
                                    var delegate = visiting.delegate
                                    var matches = 0
                                    while (delegate != null) {
                                        if ((delegate.kindSet and 0x100) != 0) {
                                            // A single matching delegate is visited directly
                                            // without allocating a stack. Once a second match
                                            // appears, the node held so far is pushed as well.
                                            if (++matches == 1) {
                                                visiting = delegate
                                            } else {
                                                if (stack == null) {
                                                    stack = GrowableArray(arrayOfNulls<TreeNode>(16))
                                                }
                                                if (visiting != null) {
                                                    stack.add(visiting)
                                                    visiting = null
                                                }
                                                stack.add(delegate)
                                            }
                                        }
                                        delegate = delegate.child
                                    }
                                    if (matches == 1) {
                                        continue
                                    }
                                }
                                visiting = NodeUtils.pop(stack)
                            }
                        }
                        // Stops once no node further down the chain carries the bit.
                        if ((current.aggregateKindSet and 0x100) == 0) {
                            break
                        }
                        current = current.child
                    }
                }
            }
            // The flag is cleared even when dispatch was skipped because the node was busy,
            // deactivated or detached.
            node.needsPositionDispatch = false
            val children = node.children()
            val size = children.size
            if (size > 0) {
                val content = children.content
                do {
                    // Children are visited recursively whether or not this node dispatched, so
                    // recursion depth equals tree depth.
                    n(content[index] as TreeLayoutNode)
                } while (++index < size)
            }
        }
    }
}
