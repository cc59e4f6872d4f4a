/*
 * Packs many zero-argument function references into one class, choosing the target by an integer
 * kind. The constructors fill the FunctionReferenceImpl metadata (bound receiver, owner class,
 * method name and JVM descriptor) from the kind, and invoke() switches on the same kind to run the
 * matching action on the receiver. Several kinds throw IllegalStateException from invoke() instead
 * of acting. The working kinds finish a screen, check for cancellation, reset sound playback, set
 * up content capture for a view, open the import flow, or save or share a picture from
 * PicShareActivity. The kind given to a constructor must match the receiver type that invoke()
 * casts to, or a ClassCastException follows.
 */
package app.bridge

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
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.work.impl.model.f
import app.common.util.AppContextProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.editor.export.PicShareActivity
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.sync.CloudIndexSession as SyncTask
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import app.util6.ErrorReporter
import androidx.core.view.ViewCompat as ContentCaptureCompat
import androidx.core.view.contentcapture.ContentCaptureSessionCompat
import controls.FinishHandle
import java.io.File
import kotlin.jvm.internal.FunctionReferenceImpl
import app.diary.sync.BackupRestorer as RestoreGuard

class ItemTransform : FunctionReferenceImpl, Function0<Any?> {

    /**
     * Selects both the metadata chosen in the constructor and the branch taken by invoke(); it is
     * fixed once set.
     */
    @JvmField
    val kind: Int

    /**
     * Builds a reference with arity 0. Kinds 9 to 14 bind to RestoreGuard and name checkCancelled
     * with a void descriptor. Kinds 6 and 7 name isBlockingThread and isNotMainThread with a
     * boolean descriptor and no receiver. Every other kind falls back to isBackgroundThread.
     */
    constructor(kind: Int) : super(
        0,
        if (kind in 9..14) RestoreGuard else null,
        if (kind in 9..14) RestoreGuard::class.java else Any::class.java,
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
     * Takes the receiver from the caller and picks only the owner class and method name by kind.
     * For example, kind 28 records PicShareActivity.saveCurrentImageToGallery with descriptor ()V,
     * while kinds without a case record FinishHandle.finish.
     */
    constructor(kind: Int, boundReceiver: Any?) : super(
        0,
        boundReceiver,
        when (kind) {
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

    /**
     * Passes every metadata value through unchanged, so the caller alone keeps kind consistent
     * with owner and receiver.
     */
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

    /**
     * Dispatches on kind. Kinds whose branch calls error() throw IllegalStateException with the
     * given message, and each acting branch returns Unit except kind 18.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> error("tag 0: library copy, see ItemTransformLibraryCopies.kt")
            1 -> error("tag 1: library copy, see ItemTransformLibraryCopies.kt")
            // Runs the FinishHandle's onFinish callback and discards its result.
            2 -> {
                (receiver as FinishHandle).onFinish.invoke()
                Unit
            }
            3 -> error("tag 3: unreached, see ItemTransformUnreached.kt")
            4 -> error("tag 4: unreached, see ItemTransformUnreached.kt")
            5 -> error("tag 5: library copy, see ItemTransformLibraryCopies.kt")
            6 -> error("tag 6: library copy, see ItemTransformLibraryCopies.kt")
            7 -> error("tag 7: library copy, see ItemTransformLibraryCopies.kt")
            8 -> error("tag 8: unreached, see ItemTransformUnreached.kt")
            // All six kinds share one call, so the receiver must be a RestoreGuard for each of
            // them.
            9, 10, 11, 12, 13, 14 -> {
                (receiver as RestoreGuard).checkCancelled()
                Unit
            }
            15 -> {
                val r = receiver as RichSoundLayoutView
                r.resetPlayback()
                Unit
            }
            16, 17 -> error("tags 16, 17: library copy, see ItemTransformLibraryCopies.kt")
            // Returns a ContentCaptureSessionCompat for the view, or null below API 29 or when the
            // view has no session. The importance flag is only set from API 30.
            18 -> {
                val r = receiver as View
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ContentCaptureCompat.setImportantForContentCapture(r, 1)
                }

                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) r.contentCaptureSession else null)
                    ?.let { ContentCaptureSessionCompat.toContentCaptureSessionCompat(it, r) }
            }
            19 -> error("tag 19: library copy, see ItemTransformLibraryCopies.kt")
            20 -> error("tag 20: library copy, see ItemTransformLibraryCopies.kt")
            21 -> error("tag 21: unreached, see ItemTransformUnreached.kt")
            22, 23 -> error("tags 22, 23: unreached, see ItemTransformUnreached.kt")
            24, 25 -> error("tags 24, 25: unreached, see ItemTransformUnreached.kt")
            26 -> {
                val activity = receiver as ThirdPartyImportSourceActivity
                // Opens the import flow screen from the source screen; the source activity is not
                // finished here, so it stays on the back stack.
                activity.startActivity(Intent(activity, ThirdPartyImportFlowActivity::class.java))
                Unit
            }
            // Calls ensureActive on the CloudIndexSession bound as receiver.
            27 -> {
                (receiver as SyncTask).ensureActive()
                Unit
            }
            // Saves the shown picture into the shared Pictures collection, using the logo file
            // when withLogo is set and otherwise the picture without logo. A null or empty path
            // returns without any toast.
            28 -> {
                val activity = receiver as PicShareActivity
                val savePath =
                    if (activity.withLogo) activity.logoFile?.absolutePath else activity.picPathWithoutLogo

                if (!savePath.isNullOrEmpty()) {
                    // saved turns true only after the bitmap is written and the IS_PENDING update
                    // changes at least one row; the finally block reads it to choose the toast and
                    // the cleanup.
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
                                // The entry is inserted as pending so it stays hidden until the
                                // write finishes and IS_PENDING is set back to 0.
                                put(MediaStore.Images.Media.IS_PENDING, 1)
                            }

                            val uri = activity.contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                            imageUri = uri
                            if (uri != null) {
                                // A null stream or a false result from compress both leave
                                // writtenToStream false, since null == true is false.
                                val writtenToStream = activity.contentResolver.openOutputStream(uri)?.use { output ->
                                    decoded.compress(Bitmap.CompressFormat.PNG, 100, output)
                                } == true

                                if (writtenToStream) {
                                    val finished = ContentValues().apply {
                                        put(MediaStore.Images.Media.IS_PENDING, 0)
                                    }
                                    val affectedRows = activity.contentResolver.update(uri, finished, null, null)
                                    saved = affectedRows > 0
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Errors are printed and reported. The finally block then still shows the
                        // failure toast and removes any inserted entry.
                        e.printStackTrace()
                        ErrorReporter.instance().uploadError(e)
                    } finally {
                        val insertedUri = imageUri
                        // For example, if decodeFile returns null, imageUri stays null, nothing is
                        // deleted and only the failure toast appears. If insert succeeded but
                        // compress failed, the pending row is deleted before the toast.
                        if (!saved) {
                            // Drop the pending gallery entry that could not be completed.
                            if (insertedUri != null) {
                                // runCatching keeps a failing delete from stopping the toast and
                                // the recycle below.
                                runCatching { activity.contentResolver.delete(insertedUri, null, null) }
                            }
                            Toast.makeText(activity, f.k(R.string.pic_share_save_failed), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, f.k(R.string.pic_share_save_success), Toast.LENGTH_SHORT).show()
                        }
                        // The decoded bitmap is recycled on every path once it exists, whether it
                        // was compressed or abandoned.
                        src?.recycle()
                    }
                }
                Unit
            }
            else -> {
                // Kind 29, and any kind without its own case, shares the picture through a
                // chooser; the receiver must then be a PicShareActivity.
                val activity = receiver as PicShareActivity
                if (activity.withLogo) {
                    val file = activity.logoFile
                    if (file != null) {
                        val host: Activity = activity
                        // The FileProvider authority is the application's package name, so the
                        // file must lie under a path that provider is set up to serve;
                        // getUriForFile throws IllegalArgumentException otherwise.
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
                    // With no logo, the stored path string is wrapped in a File. A null path, like
                    // a null logoFile above, shares nothing.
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
