package app.database

import android.content.ContextWrapper
import android.database.sqlite.SQLiteOpenHelper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.node.LayoutNode
import app.concurrency.Disposable
import app.feature.AppBridge
import app.indicator.DotsUpdater
import app.inflation.WrappedLayoutInflater
import app.inflation.context.InflationContextWrapper
import app.keyboard.KeyboardController
import app.launch.BaseBindingFragment
import app.layout.AppVersion
import app.sqlite.DatabaseRef
import app.sqlite.DbHandle
import app.sqlite.SqliteHelper
import app.text3.TextInputWrapper
import app.util.CollectionUtils3
import app.util.ListUtils
import com.github.ihsg.patternlocker.PatternIndicatorView
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import compose.collection.OpenHashMap
import java.io.File
import java.math.BigInteger
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import net.soltezo.RouteInfo
import ui.collection.NodeVector
import ui.focus.FileProducer
import ui.focus.FocusActions
import ui.focus.FocusChildRequest
import ui.focus.FocusTarget
import ui.graphics.RectOutline
import ui.layout.CompatNode
import ui.layout.DelegatingNode
import ui.layout.LayoutItem
import ui.layout.LayoutLambdas
import ui.layout.LayoutState
import ui.layout.MeasurePass
import ui.layout.NodeTraversal
import ui.layout.SharedLayout
import ui.node.ChainNode

// Library internals (Compose runtime/ui/foundation, Room/SQLite open helper, DataStore, Lifecycle, Paging, OkHttp route,
// ViewPump inflater, DotsIndicator, PatternLocker) moved verbatim out of DispatchLambda: only kind 11 is constructed.
private class DispatchLambdaLibraryCopies(@JvmField val kind: Int, @JvmField val target: Any?) {
    /**
     * The peer argument is not stored; this form always builds kind 19 with host as the target.
     */
    constructor(host: androidx.compose.ui.platform.g0_2, peer: androidx.compose.ui.platform.w_2) : this(19, host)
    fun invoke(): Any? {
        when (kind) {
            1 -> {
                val indicator = target as BaseDotsIndicator
                // Posting defers the dots update to the view's message queue instead of running it
                // inside this call.
                indicator.post(DotsUpdater(indicator, 3))
                return Unit
            }
            2 -> {
                val wrapper: ContextWrapper = target as InflationContextWrapper
                val inflater = LayoutInflater.from(wrapper.baseContext)
                // Builds the inflater from the wrapper's base context, not from the wrapper
                // itself.
                return WrappedLayoutInflater(inflater, wrapper, false)
            }

            3 -> {
                val handle = target as DbHandle
                // Only a named database flagged for no-backup is placed under noBackupFilesDir, so
                // a null name never reaches File(...) and goes to the helper unchanged.
                val helper: SQLiteOpenHelper = if (handle.name != null && handle.useNoBackupDirectory) {
                    val file = File(handle.context.noBackupFilesDir, handle.name)
                    SqliteHelper(
                        handle.context,
                        file.absolutePath,
                        DatabaseRef(),
                        handle.callback,
                        handle.allowDataLossOnRecovery
                    )
                } else {
                    SqliteHelper(
                        handle.context,
                        handle.name,
                        DatabaseRef(),
                        handle.callback,
                        handle.allowDataLossOnRecovery
                    )
                }
                // Applied before the helper is handed out, so the setting holds from the first
                // open onward.
                helper.setWriteAheadLoggingEnabled(handle.writeAheadLoggingEnabled)
                return helper
            }

            4 -> {
                val state = (target as LayoutItem).layoutState
                // Both passes are marked. The lookahead pass may be null.
                state.measurePass.childrenDirty = true
                val lookahead = state.lookaheadPass
                if (lookahead != null) {
                    lookahead.childrenDirty = true
                }
                return Unit
            }

            5 -> {
                val pass = target as MeasurePass
                val state = pass.layoutState
                // The place-order counter restarts at 0 before the children are placed again.
                state.nextChildPlaceOrder = 0
                val children = state.node.children()
                val count = children.size
                if (count > 0) {
                    val content = children.content
                    var i = 0
                    do {
                        val childPass = (content[i] as LayoutItem).layoutState.measurePass
                        // The old order is kept so it can be compared after placement. MAX_VALUE
                        // means the child was not placed in this pass.
                        childPass.previousPlaceOrder = childPass.placeOrder
                        childPass.placeOrder = Integer.MAX_VALUE
                        childPass.isPlaced = false
                        // Usage recorded in an earlier layout block is cleared before placing
                        // again.
                        if (childPass.usage == LayoutNode.UsageByParent.InLayoutBlock) {
                            childPass.usage = LayoutNode.UsageByParent.NotUsed
                        }
                        i++
                    } while (i < count)
                }
                // Owner callbacks run before and after placement.
                pass.forEachChildOwner(LayoutLambdas.BEFORE_PLACE)
                pass.coordinator().result().placeChildren()
                val node = pass.layoutState.node
                val nodeChildren = node.children()
                val nodeCount = nodeChildren.size
                if (nodeCount > 0) {
                    val content = nodeChildren.content
                    var i = 0
                    do {
                        val child = content[i] as LayoutItem
                        // Any change in place order invalidates the sorted children and the layer.
                        // A child still at MAX_VALUE was not placed this time and is marked not
                        // placed.
                        if (child.layoutState.measurePass.previousPlaceOrder != child.placeOrder()) {
                            node.invalidateSortedChildren()
                            node.invalidateLayer()
                            if (child.placeOrder() == Integer.MAX_VALUE) {
                                child.layoutState.measurePass.markNotPlaced()
                            }
                        }
                        i++
                    } while (i < nodeCount)
                }
                pass.forEachChildOwner(LayoutLambdas.AFTER_PLACE)
                return Unit
            }

            6 -> {
                val state = target as LayoutState
                // Re-measures with the stored constraints, not new ones.
                state.outer().measure(state.constraints)
                return Unit
            }

            7 -> {
                val shapeState = SharedLayout.shapeState
                val size = shapeState.size
                val context = androidx.compose.ui.geometry.Rect(androidx.compose.ui.geometry.Offset.Zero, size)
                shapeState.outline = RectOutline(context)
                return Unit
            }

            8 -> {
                val file = (target as FileProducer).invoke() as File
                // The extension must be exactly "preferences_pb". Any other extension, including
                // none, throws before a path is made.
                if (file.extension != "preferences_pb") {
                    val message = "File extension for file: " + file +
                        " does not match required extension for Preferences file: preferences_pb"
                    throw IllegalStateException(message.toString())
                }
                // Made absolute so the result does not depend on the working directory.
                val absoluteFile = file.absoluteFile
                return AppBridge.fileToPath(absoluteFile)
            }

            9 -> {
                val view = (target as KeyboardController).view as View
                val systemService = view.context.getSystemService("input_method")
                // A null service fails this cast to a non-null type.
                return systemService as InputMethodManager
            }
            10 -> {
                val view = (target as TextInputWrapper).view
                // false opens the connection in non-full-editor mode.
                return BaseInputConnection(view, false)
            }

            12 -> {
                (target as androidx.compose.foundation.j_2).v.invoke()
                // Always reports true once the callback has run.
                return true
            }
            13 -> {
                val callback = (target as androidx.compose.foundation.q_2).R
                // The callback is optional; true is returned either way.
                if (callback != null) {
                    callback.invoke()
                }
                return true
            }
            14 -> {
                // Requests focus on the first focus target found in this node, its delegates or its children.
                val owner: ChainNode = target as androidx.compose.foundation.z_2
                var node: ChainNode? = owner.node
                var stack: NodeVector? = null
                var result = false
                // First walks the owner's own delegate chain. When that runs out, node becomes
                // null and the children are searched once instead.
                search@ while (true) {
                    val request = FocusChildRequest.INSTANCE
                    if (node == null) {
                        val self = owner.node
                        if (!self.isAttached) {
                            throw IllegalStateException("visitChildren called on an unattached node")
                        }
                        // Depth-first stack: the last branch added is searched first.
                        val branches = NodeVector(arrayOfNulls<ChainNode>(16))
                        val child = self.child
                        if (child == null) {
                            NodeTraversal.addChildren(branches, self)
                        } else {
                            branches.add(child)
                        }
                        while (branches.isNotEmpty()) {
                            var current: ChainNode? = branches.removeAt(branches.size - 1) as ChainNode
                            if ((current.childKinds and 0x400) == 0) {
                                NodeTraversal.addChildren(branches, current)
                                continue
                            }
                            while (current != null) {
                                if ((current.kinds and 0x400) != 0) {
                                    var delegates: NodeVector? = null
                                    while (current != null) {
                                        if (current is FocusTarget) {
                                            // The first focus target found ends the search. A
                                            // focusable target takes focus directly (null counts
                                            // as false); otherwise the request passes to its
                                            // children.
                                            result = if (current.properties().canFocus) {
                                                FocusActions.requestFocus(current) ?: false
                                            } else {
                                                FocusActions.requestChildFocus(current, 7, request)
                                            }
                                            break@search
                                        }
                                        if ((current.kinds and 0x400) != 0 && current is DelegatingNode) {
                                            var delegate = current.delegate
                                            // A single matching delegate is followed in place
                                            // without allocating a stack. From the second one on,
                                            // the current node and each further delegate are
                                            // pushed.
                                            var count = 0
                                            while (delegate != null) {
                                                if ((delegate.kinds and 0x400) != 0) {
                                                    count++
                                                    if (count == 1) {
                                                        current = delegate
                                                    } else {
                                                        if (delegates == null) {
                                                            delegates = NodeVector(arrayOfNulls<ChainNode>(16))
                                                        }
                                                        if (current != null) {
                                                            delegates.add(current)
                                                            current = null
                                                        }
                                                        delegates.add(delegate)
                                                    }
                                                }
                                                delegate = delegate.child
                                            }
                                            if (count == 1) {
                                                continue
                                            }
                                        }
                                        // Takes the next pushed delegate. Null ends this chain.
                                        current = NodeTraversal.pop(delegates)
                                    }
                                    break
                                }
                                current = current.child
                            }
                        }
                        // The child search runs once, whatever it found.
                        break
                    }
                    if (node !is FocusTarget) {
                        if ((node.kinds and 0x400) != 0 && node is DelegatingNode) {
                            var delegate = node.delegate
                            var count = 0
                            while (delegate != null) {
                                if ((delegate.kinds and 0x400) != 0) {
                                    count++
                                    if (count == 1) {
                                        node = delegate
                                    } else {
                                        if (stack == null) {
                                            stack = NodeVector(arrayOfNulls<ChainNode>(16))
                                        }
                                        if (node != null) {
                                            stack.add(node)
                                            node = null
                                        }
                                        stack.add(delegate)
                                    }
                                }
                                delegate = delegate.child
                            }
                            if (count == 1) {
                                continue
                            }
                        }
                        // A node with no matching delegate continues from the stack. An empty
                        // stack yields null, which moves the search to the children.
                        node = NodeTraversal.pop(stack)
                        continue
                    }
                    result = if (node.properties().canFocus) {
                        FocusActions.requestFocus(node) ?: false
                    } else {
                        FocusActions.requestChildFocus(node, 7, request)
                    }
                    break
                }
                return result
            }
            15 -> {
                val toggle = target as androidx.compose.foundation.selection.c_2
                // Passes the negation of the current value.
                toggle.R.invoke(!toggle.O)
                return Unit
            }

            16 -> {
                // Groups the entries by key; a key with several entries maps to a list of them.
                val pending = target as androidx.compose.runtime.Z_2
                val size = pending.a.size
                val map = OpenHashMap(size)
                val keyInfos = pending.a
                val count = keyInfos.size
                for (index in 0 until count) {
                    val keyInfo = keyInfos[index] as androidx.compose.runtime.J_2
                    var entry: Any? = keyInfo
                    val objectKey = keyInfo.b
                    val key = keyInfo.a
                    // A non-null object key is combined with the int key, so equal int keys with
                    // different object keys stay in separate groups.
                    val mapKey: Any? = if (objectKey != null) {
                        androidx.compose.runtime.I_2(key, keyInfo.b)
                    } else key
                    val slot = map.findInsertIndex(mapKey)
                    var isNew = false
                    // A negative slot means the key is absent. Its bitwise inverse is the free
                    // index; for example, −4 gives 3.
                    if (slot < 0) {
                        isNew = true
                    }
                    val existing = if (isNew) null else {
                        map.valueSlots[slot]
                    }
                    // A second entry turns the value into a two-item list. Later entries are
                    // appended to that list in place.
                    if (existing != null) {
                        if (existing is MutableList<*>) {
                            @Suppress("UNCHECKED_CAST")
                            val list = existing as MutableList<Any?>
                            list.add(entry)
                            entry = list
                        } else entry = ListUtils.listOf(existing, entry)
                    }
                    if (isNew) {
                        val insertAt = slot.inv()
                        map.keySlots[insertAt] = mapKey
                        map.valueSlots[insertAt] = entry
                    } else {
                        map.valueSlots[slot] = entry
                    }
                }
                return androidx.compose.runtime.S_2(map)
            }

            17 -> {
                val recomposer = target as androidx.compose.runtime.k0_2
                // The state is checked and the awaiter taken under the recomposer's lock. Resuming
                // happens after the lock is released.
                val awaiter = synchronized(recomposer.b) {
                    val continuation = recomposer.e()
                    val value = recomposer.r.value as Recomposer.State
                    // At ShuttingDown or below, the awaiter would never resume, so this throws and
                    // keeps the recorded cause.
                    if (value.compareTo(Recomposer.State.ShuttingDown) <= 0) {
                        val cause = recomposer.d
                        val error: Throwable =
                            CancellationException("Recomposer shutdown; frame clock awaiter will never resume")
                        error.initCause(cause)
                        throw error
                    }
                    continuation
                }
                awaiter?.resumeWith(Result.success(Unit))
                return Unit
            }

            18 -> {
                val manager = target as androidx.compose.ui.modifier.c_2
                // The flag is cleared before the pending lists are drained.
                manager.f = false
                val hashSet = HashSet<Any?>()
                val layoutNodes = manager.d
                val layoutCount = layoutNodes.size
                val layoutKeys = manager.e
                if (layoutCount > 0) {
                    val objects = layoutNodes.content
                    var i = 0
                    do {
                        val element = objects[i] as LayoutItem
                        // The two lists are parallel: the key at index i belongs to the node at
                        // index i.
                        val local = layoutKeys.content[i] as androidx.compose.ui.modifier.f
                        val head = element.nodes.head as ChainNode
                        // Detached nodes are skipped, but they are still cleared below.
                        if (head.isAttached) {
                            androidx.compose.ui.modifier.c_2.b(head, local, hashSet)
                        }
                        i++
                    } while (i < layoutCount)
                }
                layoutNodes.clear()
                layoutKeys.clear()
                val compatNodes = manager.b
                val compatCount = compatNodes.size
                val compatKeys = manager.c
                if (compatCount > 0) {
                    val objects = compatNodes.content
                    var i = 0
                    do {
                        val compatNode: ChainNode = objects[i] as CompatNode
                        val local = compatKeys.content[i] as androidx.compose.ui.modifier.f
                        if (compatNode.isAttached) {
                            androidx.compose.ui.modifier.c_2.b(compatNode, local, hashSet)
                        }
                        i++
                    } while (i < compatCount)
                }
                compatNodes.clear()
                compatKeys.clear()
                // The set makes each node update its locals once, however many keys touched it.
                for (next in hashSet) {
                    (next as CompatNode).updateLocals()
                }
                return Unit
            }

            19 -> {
                (target as androidx.compose.ui.platform.g0_2).javaClass
                return Unit
            }

            20 -> {
                (target as androidx.compose.ui.platform.v0_2).javaClass
                return Unit
            }

            21 -> {
                val lock = androidx.datastore.core.T_2.e
                val file = target as File
                // Removed under the same lock that guards the shared set of active paths.
                synchronized(lock) {
                    val activeFiles = androidx.datastore.core.T_2.d
                    val absolutePath = file.absolutePath
                    activeFiles.remove(absolutePath)
                }
                return Unit
            }

            24 -> {
                (target as androidx.lifecycle.h_2).n = null
                return Unit
            }

            25 -> {
                val owner = target as androidx.lifecycle.t0_2
                return androidx.lifecycle.i0_2.i(owner)
            }

            26 -> {
                val flow = (target as androidx.paging.c_2).l
                val unit = Unit
                flow.c(unit)
                return unit
            }

            28 -> {
                // A null session throws here. A certificate that is not an X509Certificate fails
                // the cast.
                val certificates = (target as RouteInfo).session!!.peerCertificates()
                val capacity = CollectionUtils3.collectionSizeOrDefault(certificates, 10)
                val arrayList = ArrayList<X509Certificate>(capacity)
                for (next in certificates) {
                    arrayList.add(next as X509Certificate)
                }
                return arrayList
            }

            else -> {
                // The size passed on is the content area, excluding padding on each side.
                val view: View = target as PatternIndicatorView
                return com.google.android.gms.internal.auth.h_2.l(
                    view.width - view.paddingLeft - view.paddingRight,
                    view.height - view.paddingTop - view.paddingBottom
                )
            }
        }
        return Unit
    }
}
