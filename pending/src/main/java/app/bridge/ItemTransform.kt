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

class ItemTransform : FunctionReferenceImpl, Function0<Any?> {

    @JvmField
    val kind: Int

    /**
     * The reflection owner, name and signature only describe the reference; invoke always
     * dispatches on kind. Kinds other than 6, 7 and 9..14 are described as isBackgroundThread.
     */
    constructor(kind: Int) : super(
        0,
        if (kind in 9..14) RestoreGuard else Threads.checks,
        if (kind in 9..14) RestoreGuard::class.java else ThreadChecks::class.java,
        when (kind) {
            6 -> "isBlockingThread"
            7 -> "isNotMainThread"
            in 9..14 -> "checkCancelled"
            else -> "isBackgroundThread"
        },
        when (kind) {
            6 -> "isBlockingThread()Z"
            7 -> "isNotMainThread()Z"
            in 9..14 -> "checkCancelled\$app_chinaRelease()V"
            else -> "isBackgroundThread()Z"
        },
        0
    ) {
        this.kind = kind
    }

    /**
     * Kinds other than 21 and 26..29 are described as finish on FinishHandle.
     */
    constructor(kind: Int, boundReceiver: Any?) : super(
        0,
        boundReceiver,
        when (kind) {
            21 -> g0_2::class.java
            26 -> ThirdPartyImportSourceActivity::class.java
            27 -> SyncTask::class.java
            28, 29 -> PicShareActivity::class.java
            else -> FinishHandle::class.java
        },
        when (kind) {
            21 -> "refresh"
            26 -> "continueToImport"
            27 -> "ensureActive"
            28 -> "saveCurrentImageToGallery"
            29 -> "shareCurrentImageToApps"
            else -> "finish"
        },
        when (kind) {
            21 -> "refresh()V"
            26 -> "continueToImport()V"
            27 -> "ensureActive()V"
            28 -> "saveCurrentImageToGallery()V"
            29 -> "shareCurrentImageToApps()V"
            else -> "finish()V"
        },
        0
    ) {
        this.kind = kind
    }

    constructor(
        arity: Int,
        boundReceiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, boundReceiver, owner, name, signature, flags) {
        this.kind = kind
    }

    override fun invoke(): Any? =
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
            2 -> {
                (receiver as FinishHandle).onFinish.invoke()
                Unit
            }
            3 -> {
                (receiver as Dismisser).dismiss()
                Unit
            }
            4 -> {
                val r = receiver as ActionHolder
                r.action.perform()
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
            8 -> {
                val r = receiver as PatternLockActivity
                r.checkLock()
            }
            9, 10, 11, 12, 13, 14 -> {
                (receiver as RestoreGuard).checkCancelled()
                Unit
            }
            15 -> {
                val r = receiver as RichSoundLayoutView
                r.resetPlayback()
                Unit
            }
            16, 17 -> {
                (receiver as x_2).e()
                Unit
            }
            18 -> {
                val r = receiver as View
                // Marking the view for content capture is only done on API 30 and above.
                if (Build.VERSION.SDK_INT >= 30) {
                    ContentCaptureCompat.setImportantForContentCapture(r, 1)
                }

                // Yields null when the view has no capture session.
                (if (Build.VERSION.SDK_INT >= 29) r.contentCaptureSession else null)
                    ?.let { ContentCaptureSessionCompat.toContentCaptureSessionCompat(it, r) }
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
            24, 25 -> {
                (receiver as BackupStep).advance()
                Unit
            }
            26 -> {
                val activity = receiver as ThirdPartyImportSourceActivity
                activity.startActivity(Intent(activity, ThirdPartyImportFlowActivity::class.java))
                Unit
            }
            27 -> {
                (receiver as SyncTask).ensureActive()
                Unit
            }
            28 -> {
                val activity = receiver as PicShareActivity
                val savePath =
                    if (activity.withLogo) activity.logoFile?.absolutePath else activity.picPathWithoutLogo

                // A null or empty path does nothing and shows no toast.
                if (!savePath.isNullOrEmpty()) {
                    var saved = false
                    var src: Bitmap? = null
                    var imageUri: Uri? = null
                    try {
                        val decoded = BitmapFactory.decodeFile(savePath)
                        src = decoded
                        if (decoded != null) {
                            val contentValues = ContentValues().apply {
                                put(MediaStore.Images.Media.DISPLAY_NAME, File(savePath).name)
                                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                                // The entry stays pending, hidden from other apps, until the bytes
                                // are written and the flag is reset.
                                put(MediaStore.Images.Media.IS_PENDING, 1)
                            }

                            val uri = activity.contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                            imageUri = uri
                            if (uri != null) {
                                val writtenToStream = activity.contentResolver.openOutputStream(uri)?.use { output ->
                                    decoded.compress(Bitmap.CompressFormat.PNG, 100, output)
                                } == true

                                if (writtenToStream) {
                                    val finished = ContentValues().apply {
                                        put(MediaStore.Images.Media.IS_PENDING, 0)
                                    }
                                    val affectedRows = activity.contentResolver.update(uri, finished, null, null)
                                    // Counts as saved only when the pending flag was actually
                                    // cleared.
                                    saved = affectedRows > 0
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.instance().uploadError(e)
                    } finally {
                        // Runs on success, failure and exceptions, so the user always gets a toast
                        // and the bitmap is released.
                        val insertedUri = imageUri
                        if (!saved) {
                            // Drop the pending gallery entry that could not be completed.
                            if (insertedUri != null) {
                                // Delete errors are swallowed so the failure toast still shows.
                                runCatching { activity.contentResolver.delete(insertedUri, null, null) }
                            }
                            Toast.makeText(activity, f.k(R.string.pic_share_save_failed), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, f.k(R.string.pic_share_save_success), Toast.LENGTH_SHORT).show()
                        }
                        src?.recycle()
                    }
                }
                Unit
            }
            else -> {
                val activity = receiver as PicShareActivity
                if (activity.withLogo) {
                    val file = activity.logoFile
                    // A missing generated file means nothing is shared and no feedback is given.
                    if (file != null) {
                        val host: Activity = activity
                        // The authority is the package name, so a FileProvider with that authority
                        // must be declared and cover the file's directory, or this call throws.
                        val uri = FileProvider.getUriForFile(
                            host,
                            AppContextProvider.application().packageName,
                            file
                        )
                        ShareCompat.IntentBuilder(host)
                            .setType("image/png")
                            .addStream(uri)
                            .setChooserTitle(f.k(R.string.share))
                            .startChooser()
                    }
                } else {
                    val path = activity.picPathWithoutLogo
                    if (path != null) {
                        val host: Activity = activity
                        val file = File(path)
                        val uri = FileProvider.getUriForFile(
                            host,
                            AppContextProvider.application().packageName,
                            file
                        )
                        ShareCompat.IntentBuilder(host)
                            .setType("image/png")
                            .addStream(uri)
                            .setChooserTitle(f.k(R.string.share))
                            .startChooser()
                    }
                }
                Unit
            }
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
