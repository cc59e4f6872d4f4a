/*
 * Runs one of eleven UI, media, auth or sharing actions as a plain Kotlin function, with the
 * action chosen by an integer kind and its inputs passed as three untyped slots. Each branch of
 * invoke casts target, payload and extra to the types that kind needs, so the creator must fill
 * the slots to match. Kind 6 posts its result back through the activity's UI thread, and kind 10
 * reaches its follow-up only after a 2000 ms delay. Kind 2 returns the rendered page bitmap, kind
 * 7 returns the copied video file or null, and every other kind returns Unit.
 */
package app.notebook.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.diary.DiaryActionHandler
import app.diary.sync.LocalFileHelper
import app.display.ImageFileUtils
import app.dispatch.DispatchTask
import app.imageutils.MediaUtils
import app.launch.BaseActivity
import app.teltador.TeltaDorContext
import app.teltador.TeltaDorController
import bitmap.DefaultThumbnailTransform
import cloud.alvania.CloudTokenRepository
import cloud.alvania.ExceptionDispatcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lp.common.core.bean.WHSize
import com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
import com.lp.diary.time.lock.feature.home.HomeViewModel
import com.lp.diary.time.lock.feature.notebook.NotebookActivity
import com.lp.diary.time.lock.feature.picker.TeltaDorException
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import com.lp.diary.time.lock.feature.sync.SyncBar
import dev.mediapicker.kit.PickerRequest
import image.transform.CenterCropRoundedCorners
import java.io.File
import kotlin.jvm.internal.Ref
import notebook.ElementList
import notebook.Notebook
import R.SingleTargetRunnable

/**
 * The kind chooses the branch in invoke, and target, payload and extra mean something different in
 * each branch; a slot holding the wrong type for its kind fails with ClassCastException only when
 * invoke runs.
 */
class ActionDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
    val extra: Any?
) : () -> Any? {
    /**
     * Fixes kind 2 and swaps the argument order, so the palette lands in extra and the bitmap
     * lookup lands in payload, where the page-rendering branch reads them.
     */
    constructor(target: ElementList, extra: PaperPalette, payload: (String) -> android.graphics.Bitmap?) : this(2, target, payload, extra)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val view = target as LinearLayout
                val actionSender = payload as NotebookEditorView
                val style = extra as PaperPalette
                // A paper option counts as selected when the editor's current paper color equals
                // this palette's id.
                view.isSelected = actionSender.pageOptions.paperColor == style.id
                // The third argument is the border color, picked by selection and theme: a
                // selected row in a light theme gets rgb(112, 112, 108), and an unselected one
                // gets rgb(222, 222, 216).
                view.background = actionSender.makeRoundedBackground(actionSender.theme.backgroundColor, 10f, when {
                    view.isSelected && actionSender.theme.dark -> actionSender.theme.textColor
                    view.isSelected -> Color.rgb(112, 112, 108)
                    actionSender.theme.dark -> actionSender.theme.selectionColor
                    else -> Color.rgb(222, 222, 216)
                })
                Unit
            }
            1 -> {
                val sender = target as NotebookDialogCompat
                // Only the first tap dismisses the dialog and forwards the choice.
                if (!sender.showing) {
                    // The flag is set before dismiss runs, so a second tap that arrives while the
                    // dialog is closing sees true and is ignored.
                    sender.showing = true
                    sender.dismiss()
                    (payload as (String) -> Any?).invoke(extra as String)
                }
                Unit
            }
            2 -> {
                // Each call draws into a new bitmap, and the caller receives it as the return
                // value.
                val bitmap = A5PageRenderer.createPageBitmap()
                val scaledCanvas = A5PageRenderer.createScaledCanvas(bitmap)
                // The payload maps a media name to a bitmap, or to null, while the page is drawn.
                A5PageRenderer.drawPage(target as ElementList, scaledCanvas, extra as PaperPalette, mediaSource = payload as (String) -> android.graphics.Bitmap?)
                bitmap
            }
            3 -> {
                val sender = target as NotebookDialog
                sender.dismiss()
                (payload as NotebookActivity).openQuickAdd(extra as Notebook, true)
                Unit
            }
            4 -> {
                (target as TeltaDorController).handleFailure(payload as TeltaDorException, extra as TeltaDorContext)
                Unit
            }
            5 -> {
                val controller = target as TeltaDorController
                // The raw throwable is wrapped with the stage "launch", and a new context is built
                // from the picker request before both go to the shared failure handler.
                val exception = TeltaDorException.fromThrowable(payload as Throwable, stage = "launch")
                controller.handleFailure(exception, TeltaDorContext(request = extra as PickerRequest))
                Unit
            }
            6 -> {
                val code = target as String
                val activity = payload as Activity
                val callback = extra as DiaryActionHandler
                try {
                    // This exchange runs on the calling thread; only the success or failure
                    // callback is moved to the UI thread.
                    val token = CloudTokenRepository.SECOND_INSTANCE.exchangeBaiduCode(code)
                        ?: throw IllegalStateException("百度网盘授权失败")
                    val message = "baidu pan auth success, expiresAt:${token.expiresAt}"
                    Log.i("BaiduPanAuthManager", Thread.currentThread().name + ":" + message)
                    // On success the handler runs through a runnable of kind 9; on any exception
                    // it gets the exception through ExceptionDispatcher instead.
                    activity.runOnUiThread(SingleTargetRunnable(9, callback))
                } catch (e: Exception) {
                    val message = "handleAuthCallback failed: ${e.message}"
                    Log.e("BaiduPanAuthManager", Thread.currentThread().name + ":" + message + " localizedMessage:null")
                    activity.runOnUiThread(ExceptionDispatcher(callback, e, 0))
                }
                Unit
            }
            7 -> {
                val diaryDirPath = LocalFileHelper.getDiaryDirectoryPath(extra as String, true)
                val diaryDir = File(diaryDirPath)
                val videoPath = payload as String
                val videoFile = File(videoPath)
                // For "clip.mp4" this gives ".mp4"; a file with no extension gives "", so the
                // copies are named just "Video_0", "Video_1" and so on.
                val extension = videoFile.extension.let { if (it.isNotEmpty()) ".$it" else it }
                var baseName = "Video_0"
                var index = 0
                var targetFile = File(diaryDir, baseName + extension)
                // Finds the first free name: with Video_0.mp4 and Video_1.mp4 already present,
                // index reaches 2 and the copy becomes Video_2.mp4.
                while (targetFile.exists()) {
                    index++
                    baseName = "Video_$index"
                    targetFile = File(diaryDir, baseName + extension)
                }
                // The copy happens before the thumbnail work, so a thumbnail failure still leaves
                // the video in the diary folder.
                videoFile.copyTo(targetFile)
                val defaultThumbOptions = RequestOptions().frame(MediaUtils.getMediaDurationMs(videoPath)).transform(DefaultThumbnailTransform())
                val dimensions = MediaUtils.getVideoDimensions(videoPath)
                // With known dimensions, the size passed to the rounded crop comes from
                // calculateTargetSize with 1480 by 1480 as the bounds; without them the default
                // thumbnail transform is used.
                val thumbOptions = if (dimensions != null) {
                    val targetSize = ImageFileUtils.calculateTargetSize(WHSize(dimensions.first, dimensions.second), 1480, 1480)
                    RequestOptions().frame(MediaUtils.getMediaDurationMs(videoPath)).transform(CenterCropRoundedCorners(targetSize.width, 0f, targetSize.height))
                } else {
                    defaultThumbOptions
                }
                // submit().get() blocks the calling thread until Glide delivers the bitmap.
                val bitmap = Glide.with(target as Context).asBitmap().load(videoPath).apply(thumbOptions).submit().get()
                // The cover name shares the video's base name, so Video_2.mp4 gets the cover
                // "Video_2_shot".
                val coverName = baseName + "_shot"
                val coverFile = File(diaryDir, coverName)
                if (coverFile.exists()) {
                    coverFile.delete()
                }
                ImageFileUtils.saveBitmap(diaryDir, coverName, false, bitmap, true, false)
                // The bitmap is recycled once it is saved and must not be used after this.
                bitmap.recycle()
                // Returns the copied file, or null if it is gone by now.
                targetFile.takeIf { it.exists() }
            }
            8 -> {
                // The flag is a shared mutable box, so a value set elsewhere after this action was
                // built still takes effect here.
                val editTextEnterListener = target as Ref.BooleanRef
                val activity = payload as BaseActivity
                val actionListener = extra as () -> Any?
                // Skip when the flag is set or the host is only changing its configuration.
                val shouldDispatch = if (!editTextEnterListener.element) {
                    !activity.isChangingConfigurations
                } else {
                    false
                }
                if (shouldDispatch) {
                    actionListener.invoke()
                }
                Unit
            }
            9 -> {
                // The chosen values are joined with underscores: {"a", "b"} becomes "a_b", and an
                // empty set becomes "".
                val result = (payload as Set<*>).joinToString("_")
                (target as (String) -> Any?).invoke(result)
                (extra as DiaryAttributeDialog).dismiss()
                Unit
            }
            10 -> {
                val homeViewModel = target as HomeViewModel
                // The tip is marked shown right away, not after the delay.
                homeViewModel.syncTipShown = true
                // The status text is read now, so the delayed task receives the value from this
                // moment even if it changes within the 2000 ms.
                val statusText = homeViewModel.statusText
                homeViewModel.handler.postDelayed(
                    DispatchTask(payload as AppCompatActivity, homeViewModel, statusText, extra as SyncBar, 13),
                    2000L
                )
                Unit
            }
            else -> {
                val fragmentManager = target as FragmentManager
                // Only add a composer when none is attached yet.
                if (fragmentManager.findFragmentByTag("DiaryCommentComposer") == null) {
                    val transaction = fragmentManager.beginTransaction()
                        .apply { setReorderingAllowed(true) }
                    val composer = DiaryCommentComposerDialogFragment().apply {
                        // With no existing comment, comment_uuid is null, and content and
                        // image_name are empty strings.
                        arguments = bundleOf(
                            "diary_uuid" to (payload as String),
                            "comment_uuid" to (extra as DiaryComment?)?.uuid,
                            "content" to ((extra as DiaryComment?)?.content ?: ""),
                            "image_name" to ((extra as DiaryComment?)?.imageName ?: "")
                        )
                    }
                    // Add the composer over the activity content.
                    transaction.add(android.R.id.content, composer, "DiaryCommentComposer")
                    transaction.commit()
                }
                Unit
            }
        }
    }
}
