/*
 * Packs up to five untyped values and a selector into one Runnable, so a single class can serve as
 * several posted tasks; run() casts the slots differently for each selector value. Selector 1
 * sizes a rich-editor image view from the file's EXIF-based dimensions and its container's width,
 * then loads the image with Glide. Selector 4 finishes a timeline preview change by removing
 * temporary views, resetting height and scroll, and fading views back in. Other selector values
 * throw IllegalStateException through error(). Callers must put matching types in matching slots,
 * or the casts fail with ClassCastException when the task runs.
 */
package app.callbacks

import kotlinx.coroutines.launch
import garrofen.client.AbstractPermissionHelper
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Trace
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import app.backup2.LocalBackupState
import app.ui.click.ClickDispatcher
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.channel.china.pay.PaymentMethodClickListener
import com.lp.channel.china.pay.R
import com.lp.common.core.bean.WHSize
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import contexts.ContextUtils
import app.diary.sync.CallbackHub
import app.diary.sync.DiaryDraftSaver
import app.util5.AppUtils.Companion as DisplayUtils
import app.common.util.computeFileDigest
import app.display.ImageFileUtils.Companion as ImageSizeUtils
import java.io.File
import kotlin.Pair
import kotlin.jvm.internal.Ref

// Runs one of several deferred tasks, selected by [kind], with up to five captured values.
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Slots are cast only inside their own branch, so slots a branch never reads are never cast.
     */
    override fun run() {
        when (kind) {
            0 -> error("tag 0: unreached, see DispatchRunnableUnreached.kt")
            1 -> {
                val originSize = second as WHSize
                val path = first as String
                // The EXIF-derived size is stored on the layout as lastSize before any width limit
                // is applied.
                val size = ImageSizeUtils.getExifSize(originSize.width, originSize.height, path)
                val layoutView = third as RichImageLayoutView
                layoutView.lastSize = Pair(size.width, size.height)
                // The division is done in floating point, so 1600x1200 gives a ratio of about
                // 1.333.
                val ratio = size.width.toFloat() / size.height
                val calculator = layoutView.infoGetter
                val imageView = fifth as RichImageView
                val container: View = fourth as ConstraintLayout
                // When the layout has an infoGetter, its adjustImageSize result is used; otherwise
                // the ratio fallback below is used, and both results pass through QClump with the
                // container width.
                val limited = if (calculator != null) {
                    layoutView.QClump(calculator.adjustImageSize(Pair(size.width, size.height), container.width), container.width)
                } else {
                    // Landscape media fills the width, portrait media takes three quarters of it.
                    val base = if (ratio > 1f) {
                        // For example, a 1080 px container with a ratio of 1.333 gives 1080x810.
                        val width = container.width.toFloat()
                        Pair(width.toInt(), (width / ratio).toInt())
                    } else {
                        // For example, a 1080 px container gives a width of 810, and a ratio of
                        // 0.75 gives a height of 1080.
                        val width = container.width.toFloat() * 3 / 4f
                        Pair(width.toInt(), (width / ratio).toInt())
                    }
                    layoutView.QClump(base, container.width)
                }
                (imageView.layoutParams as ConstraintLayout.LayoutParams).width = limited.first
                (imageView.layoutParams as ConstraintLayout.LayoutParams).height = limited.second
                val activity = ContextUtils.findActivity(layoutView.context)
                // The load is skipped when no activity is found or the activity is finishing;
                // Glide is then bound to the application context rather than to the activity.
                if (activity != null && !activity.isFinishing) {
                    val options = com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), com.bumptech.glide.load.resource.bitmap.RoundedCorners(DisplayUtils.dpToPx(10)))
                    com.bumptech.glide.Glide.with(activity.applicationContext).load(path).apply(options)
                        .signature(com.bumptech.glide.signature.ObjectKey(File(path).computeFileDigest()))
                        .into(imageView)
                    val content = "setupImage isUiThread path = $path end"
                    com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "BaseRichItem")
                }
            }
            2 -> error("tag 2: unreached, see DispatchRunnableUnreached.kt")
            3 -> error("tag 3: unreached, see DispatchRunnableUnreached.kt")
            4 -> {
                val activity = first as TimeLineDesignActivity
                val previewView = second as View
                val ghostViews = third as ArrayList<View>
                val fadingLabel = fourth as Ref.ObjectRef<View?>
                val previewLabel = fifth as FrameLayout
                // Nothing runs unless the holder still shows the same view object captured when
                // the task was posted, so a rebound or cleared holder is left alone.
                if (activity.previewHolder?.itemView === previewView) {
                    // The ghost views are removed before updatePreviewHeight, so the recomputed
                    // height no longer includes them.
                    ghostViews.forEach { previewLabel.removeView(it) }
                    activity.updatePreviewHeight()
                    (activity.binder.previewPanel.scrollContainer as ScrollView).scrollTo(0, 0)
                    previewView.animate().alpha(1f).setDuration(180).start()
                    // The label may be null, in which case the safe calls skip its fade and only
                    // the preview fades in over 180 ms.
                    fadingLabel.element?.animate()?.alpha(1f)?.setDuration(180)?.start()
                }
            }
            5 -> error("tag 5: unreached, see DispatchRunnableUnreached.kt")
            6 -> error("tag 6: unreached, see DispatchRunnableUnreached.kt")
            else -> error("tag else: unreached, see DispatchRunnableUnreached.kt")
        }
    }
}
