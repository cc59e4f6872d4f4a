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

// ItemTransform.invoke branches that copy library internals, moved verbatim (stay
// in pending): Compose focus invalidation (0, 1, with the node walkers below), Firebase's thread
// checks (5, 6, 7), Compose view focus (19, 20) and androidx.activity (16, 17). No call site builds
// ItemTransform with these kinds.
private class ItemTransformLibraryCopies(@JvmField val kind: Int, @JvmField val receiver: Any?) {
    fun invoke(): Any? =
        when (kind) {
            0 -> {
                // Runs in three passes, and the order matters: property changes first queue their
                // focus targets, event nodes then see which targets are queued, and the target
                // pass refreshes those.
                val manager = receiver as FocusInvalidator
                val focusTargets = manager.focusTargetNodes
                val invalidatedTargets = manager.targetsWithInvalidatedEvents

                // Every focus target below a changed properties node has to be re-evaluated.
                manager.focusPropertiesNodes.forEachElement { element ->
                    val node = (element as ModifierNode).node
                    if (node.isAttached) {
                        visitSelfAndChildren(node) { target -> focusTargets.add(target) }
                    }
                }
                manager.focusPropertiesNodes.clear()

                manager.focusEventNodes.forEachElement { element ->
                    val eventNode = element as FocusEventReceiver
                    val node = (eventNode as ModifierNode).node
                    if (node.isAttached) {
                        var focusTarget: FocusTarget? = null
                        var requiresUpdate = true
                        var hasMultipleTargets = false
                        visitSelfAndChildren(node) { target ->
                            if (focusTarget != null) {
                                hasMultipleTargets = true
                            }
                            // A target already queued will refresh this event node in the target
                            // pass, so the direct update is skipped to avoid notifying it twice.
                            if (focusTargets.contains(target)) {
                                invalidatedTargets.add(target)
                                requiresUpdate = false
                            }
                            focusTarget = target
                        }
                        if (requiresUpdate) {
                            val lastTarget = focusTarget
                            val state = when {
                                // With more than one target below, the state is combined across
                                // them rather than taken from the last one seen.
                                hasMultipleTargets -> FocusEvents.computeState(eventNode)
                                lastTarget != null -> lastTarget.focusState() ?: FocusStateImpl.Inactive
                                else -> FocusStateImpl.Inactive
                            }
                            eventNode.onFocusEvent(state)
                        }
                    } else {
                        // Detached event nodes are always told they are inactive.
                        eventNode.onFocusEvent(FocusStateImpl.Inactive)
                    }
                }
                manager.focusEventNodes.clear()

                focusTargets.forEachElement { element ->
                    val target = element as FocusTarget
                    if (target.isAttached) {
                        val previousState = target.focusState()
                        target.invalidateFocus()
                        // Event nodes are refreshed when the target's state changed or when an
                        // event node deferred to this target above.
                        if (previousState != target.focusState() || invalidatedTargets.contains(target)) {
                            FocusEvents.refreshEventNodes(target)
                        }
                    }
                }
                focusTargets.clear()
                invalidatedTargets.clear()
                // The callback runs after every queue is cleared, so anything queued by it or
                // during the passes is caught by the checks below.
                manager.onInvalidated.invoke()

                // Fails rather than leaving nodes queued that this pass never handled.
                if (!manager.focusPropertiesNodes.isEmpty()) {
                    Failures.throwIllegalState("Unprocessed FocusProperties nodes")
                }
                if (!manager.focusEventNodes.isEmpty()) {
                    Failures.throwIllegalState("Unprocessed FocusEvent nodes")
                }
                if (!focusTargets.isEmpty()) {
                    Failures.throwIllegalState("Unprocessed FocusTarget nodes")
                }
                Unit
            }
            1 -> {
                val r = receiver as a_2
                if (r.d.focusState() == FocusStateImpl.Inactive) r.b.invoke()
                Unit
            }
            5 -> (receiver as ThreadChecks).let {
                // Returns a Boolean; the prefix match is case-sensitive.
                Thread.currentThread().name.startsWith("Firebase Background Thread #", false)
            }
            6 -> (receiver as ThreadChecks).let {
                Thread.currentThread().name.startsWith("Firebase Blocking Thread #", false)
            }
            7 -> (receiver as ThreadChecks).let {
                !Looper.getMainLooper().isCurrentThread
            }
            19 -> {
                val r = receiver as k_2
                // Clears focus only when the view or one of its descendants holds it.
                if (r.isFocused || r.hasFocus()) r.clearFocus()
                Unit
            }
            20 -> {
                (receiver as k_2).s()
            }
            16, 17 -> {
                (receiver as x_2).e()
                Unit
            }
            else -> Unit
        }
}

// Walks the occupied slots of the set, eight control bytes per metadata word.
private inline fun OpenHashSet.forEachElement(action: (Any?) -> Unit) {
    val elements = elements
    val metadata = metadata
    // With fewer than two metadata words, lastIndex is negative and no element is visited.
    val lastIndex = metadata.size - 2
    if (lastIndex >= 0) {
        var group = 0
        while (true) {
            var word = metadata[group]
            // This word-level test lets a group of eight slots be skipped without checking each
            // control byte.
            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                // Evaluates to 8 for every group before the last and 7 for the last; e.g. group 3
                // with lastIndex 3 gives 8 - 1 = 7.
                val count = 8 - ((group - lastIndex).inv() ushr 31)
                for (slot in 0 until count) {
                    if ((word and 0xffL) < 0x80L) {
                        // The slot index is group * 8 + slot; e.g. group 2, slot 5 reads
                        // elements[21].
                        action(elements[(group shl 3) + slot])
                    }
                    word = word shr 8
                }
                // A short count only happens on the last group, so the walk ends there.
                if (count != 8) {
                    break
                }
            }
            if (group == lastIndex) {
                break
            }
            group++
        }
    }
}

// Visits the focus targets reachable from the given node through its delegates.
// 0x400 is the kind bit marking nodes that may hold a focus target.
private fun visitFocusTargets(start: ModifierNode, action: (FocusTarget) -> Unit) {
    // Depth-first walk; a node that is itself a focus target is reported and not searched further.
    var current: ModifierNode? = start
    var stack: GrowableArray? = null
    while (current != null) {
        if (current is FocusTarget) {
            action(current)
        } else if ((current.kindSet and 0x400) != 0 && current is DelegatingNode) {
            var delegate = current.firstDelegate
            var matched = 0
            // The first matching delegate is followed in place; from the second match on, both the
            // pending node and the delegate go onto the stack.
            while (delegate != null) {
                if ((delegate.kindSet and 0x400) != 0) {
                    matched++
                    if (matched == 1) {
                        current = delegate
                    } else {
                        // The stack is created only when a node has two or more matching
                        // delegates.
                        val pending = stack ?: GrowableArray(arrayOfNulls<ModifierNode>(16))
                        stack = pending
                        if (current != null) {
                            pending.add(current)
                            current = null
                        }
                        pending.add(delegate)
                    }
                }
                delegate = delegate.child
            }
            // Exactly one match means current already holds the next node to visit.
            if (matched == 1) {
                continue
            }
        }
        // Pops pending nodes last-in-first-out; the walk ends once the stack is empty.
        current = NodeTraversal.popOrNull(stack)
    }
}

private fun visitSelfAndChildren(node: ModifierNode, action: (FocusTarget) -> Unit) {
    // The node itself is visited before the attachment check below.
    visitFocusTargets(node, action)
    if (!node.isAttached) {
        throw IllegalStateException("visitChildren called on an unattached node")
    }
    val branches = GrowableArray(arrayOfNulls<ModifierNode>(16))
    val firstChild = node.child
    // Without a direct child, the children are taken through NodeTraversal instead.
    if (firstChild == null) {
        NodeTraversal.addChildren(branches, node)
    } else {
        branches.add(firstChild)
    }
    while (branches.isNotEmpty()) {
        val top = branches.removeAt(branches.size - 1) as ModifierNode
        // Chains whose aggregate kinds lack the bit hold no focus target, so only their children
        // are searched.
        if ((top.aggregateChildKindSet and 0x400) == 0) {
            NodeTraversal.addChildren(branches, top)
            continue
        }
        var branch: ModifierNode? = top
        while (branch != null) {
            // Stops at the first marked node in a chain, so targets below it in that chain are not
            // visited.
            if ((branch.kindSet and 0x400) != 0) {
                visitFocusTargets(branch, action)
                break
            }
            branch = branch.child
        }
    }
}
