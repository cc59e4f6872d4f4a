package androidx.work.impl.model

import anim.AnimationCallback
import collection.GrowableArray
import jobs.IndexedRunnable
import launch.DeferredView
import listeners.IndexedAnimatorListener
import mapping.DefaultMapper
import modifier.TreeNode
import notecache.CacheKey
import notecache.CacheSnapshot
import notecache.PageHolder
import notedata.NoteEntry
import progress.ProgressSource
import relay.ProgressRelay
import uinode.DelegatingTreeNode
import uinode.NodeUtils
import uinode.PositionAwareNode
import uinode.TreeLayoutNode
import androidx.compose.ui.node.LayoutNode
import android.util.SparseIntArray
import android.animation.ValueAnimator
import com.lp.diary.time.lock.activity.LaunchActivity

// x_2 members moved verbatim (stay in pending/): no call site builds the roles they belong to.
// D, y, z (the notebook preparation cache): called only by app.notebook.ui.CheckpointReaderView, a
// reader that nothing creates; CacheKey, CacheSnapshot, PageHolder and NoteEntry exist nowhere.
// Kind 7 and the companion n: a copy of Compose's LayoutNode position dispatch (internal API).
// Kind 9, the LaunchActivity constructor, d and q name classes that exist nowhere
// (DefaultMapper, DeferredView, AnimationCallback, IndexedAnimatorListener, ProgressSource, ProgressRelay);
// nothing constructs x_2 with an Int kind, a LaunchActivity or a Boolean, and nothing calls q.
private abstract class x_2Unreached {
    var a: Any? = null
    var b: Any? = null

    fun kinds(kind: Int) {
        when (kind) {
            7 -> a = GrowableArray(arrayOfNulls<TreeLayoutNode>(16))
            9 -> {
                val mapper = DefaultMapper.DEFAULT
                a = SparseIntArray()
                b = mapper
            }
        }
    }

    constructor(activity: LaunchActivity) {
        a = activity
        b = com.google.firebase.b_2.l(DeferredView(4, this))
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

    fun q(value: Float, source: ProgressSource) {
        ProgressRelay.forward(this, value)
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
