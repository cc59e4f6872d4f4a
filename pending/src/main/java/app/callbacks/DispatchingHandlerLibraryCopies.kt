// DispatchingHandler's int-tag branches and members that copy library internals or that nothing
// reaches, moved verbatim out of DispatchingHandler.kt (which fails on these tags with an error
// naming this file). No call site in src/main/java, stubs/ or pending/ reaches them, so this file
// stays out of the build.
//
package app.callbacks

import kotlinx.coroutines.ensureActive
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.ColorSpace
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.drake.brv.BindingAdapter
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.search.TagSearchListView
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.data.cloud.DiarySyncMetadata
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.style.AssStyle
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.list.PremiumFeatureItem
import com.lp.diary.time.lock.feature.list.PremiumGate
import com.lp.diary.time.lock.feature.list.PremiumTitleItem
import com.lp.diary.time.lock.feature.list.PurchaseListAction
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationResult
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.panel.background.BgItem
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.sync.SyncErrorBean
import com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import com.lp.diary.time.lock.feature.topic.TemplateDragCallback
import com.lp.diary.time.lock.feature.topic.TemplateShowModel
import com.lp.diary.time.lock.feature.topic.TemplateTopicCallback
import dev.obtafen.ui.CoverImageView
import dev.obtafen.ui.PNGRegionDecoder
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier
import java.util.Calendar
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlin.io.OnErrorAction
import kotlin.math.sqrt
import kotlinx.coroutines.flow.internal.SafeCollector
import per.goweii.layer.dialog.DialogLayer
import notebook.MediaJsonReader
import notebook.Notebook
import app.dialog2.MultiActionLambda
import app.common.util.ColorResolver
import app.notebook.ui.NotebookHost
import app.notebook.ui.NotebookPdfExportDialog
import app.notebook.ui.PageRenderer
import app.notebook.ui.PdfNotebookWriter
import app.teltador.SwitchCallback
import app.diary.sync.InsetHeight
import app.dialog.DialogExtraAction
import app.china.ChinaLoginMessageCallback
import app.diary.dispatch.LambdaDispatcher
import app.onboarding.RecyclerAnimationRunnable
import app.toast.ToastHelper
import app.webdav.WebDAVAccountInfo
import app.diary.content.DiarySyncRepository
import app.core.bridge.TaggedHolder
import net.AppInfoUtil
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import app.diary.dispatch.PhotoWallItem

// DispatchingHandler: tag 6, which no call site constructs
private fun DispatchingHandler.copyTag6(p1: Any?, p2: Any?): Any? = when (kind) {
            6 -> {
                val jsonReader = p1 as MediaJsonReader
                val canvas = p2 as Canvas
                val writer = target as PdfNotebookWriter
                writer.cancellation.ensureActive()
                val r = requireNotNull(jsonReader.rect)
                val left = r[0].toFloat() * 72f
                val top = r[1].toFloat() * 72f / 25400
                val right = (r[2].toInt() + r[0].toInt()) * 72f / 25400
                val bottom = (r[3].toInt() + r[1].toInt()) * 72f / 25400
                val dest = RectF(left / 25400, top, right, bottom)
                val b = jsonReader.resourceId?.let { writer.options.filesById[it] }?.let { file ->
                    val cancellation = writer.cancellation
                    try {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.path, options)
                        // Non-positive bounds mean the bounds-only decode could not read the file,
                        // so nothing is drawn.
                        if (options.outWidth <= 0) return@let null
                        if (options.outHeight <= 0) return@let null
                        // An unreadable orientation falls back to 1, which needs no transform.
                        // Values outside 2 to 8 also leave the matrix as identity.
                        val orientation = try {
                            androidx.exifinterface.media.ExifInterface(file).getAttributeInt("Orientation", 1)
                        } catch (e: IOException) {
                            1
                        }
                        // EXIF orientation values 2..8
                        val matrix = Matrix().apply {
                            when (orientation) {
                                2 -> setScale(-1f, 1f)
                                3 -> setRotate(180f)
                                4 -> setScale(1f, -1f)
                                5 -> { setRotate(90f); postScale(-1f, 1f) }
                                6 -> setRotate(90f)
                                7 -> { setRotate(90f); postScale(1f, -1f) }
                                8 -> setRotate(-90f)
                            }
                        }
                        val bounds = RectF(0f, 0f, options.outWidth.toFloat(), options.outHeight.toFloat())
                        // Rotation can map the image to negative coordinates. The translate moves
                        // the oriented bounds back to the origin so that rawRect and bounds share
                        // one coordinate space.
                        matrix.mapRect(bounds)
                        matrix.postTranslate(-bounds.left, -bounds.top)
                        val rawRect = RectF(0f, 0f, bounds.width(), bounds.height())
                        val sourceRows = jsonReader.sourceRows
                        val media = jsonReader.media
                        if (sourceRows != null && media != null) {
                            // The source rows are stored against the media height and are rescaled
                            // to the oriented image height. For example, rows 300 to 900 of a
                            // 1200-high media on a 600-high image become 150 to 450.
                            rawRect.top = sourceRows[0].toFloat() * bounds.height() / media.height
                            rawRect.bottom = sourceRows[1].toFloat() * bounds.height() / media.height
                        }
                        val r = jsonReader.rect ?: return@let null
                        val rxDpi = r[2].toDouble() / 25400.0 * 300.0
                        val ryDpi = r[3].toDouble() / 25400.0 * 300.0
                        // The scale is the smallest of three limits. The first two fit the
                        // element's size at 300 dpi, the 1.0 cap prevents upscaling, and the
                        // square root keeps the output at about 4 million pixels or fewer. For
                        // example, a 3000x2000 image in an element of 50800x25400 units (600x300
                        // px at 300 dpi) gives min(0.2, 0.15, 1.0, 0.816) = 0.15, so the output is
                        // 450x300.
                        val scale = Math.min(
                            Math.min(rxDpi / rawRect.width(), Math.min(ryDpi / rawRect.height(), 1.0)),
                            sqrt(4.0E6 / (rawRect.width().toDouble() * rawRect.height()))
                        )
                        val fWidth = Math.max(1, Math.ceil(rawRect.width() * scale).toInt())
                        val fHeight = Math.max(1, Math.ceil(rawRect.height() * scale).toInt())
                        val inverse = Matrix()
                        check(matrix.invert(inverse))
                        // The inverse takes the crop from oriented coordinates back to stored file
                        // pixels. Only that file region is decoded.
                        val rd = RectF(rawRect).apply { inverse.mapRect(this) }
                        // The region is clamped to the image and kept at least one pixel wide and
                        // tall, because left and top are at most size - 1 and right and bottom are
                        // at least 1.
                        val rect = Rect(
                            Math.floor(rd.left.toDouble()).toFloat().toInt().coerceIn(0, options.outWidth - 1),
                            Math.floor(rd.top.toDouble()).toFloat().toInt().coerceIn(0, options.outHeight - 1),
                            Math.ceil(rd.right.toDouble()).toFloat().toInt().coerceIn(1, options.outWidth),
                            Math.ceil(rd.bottom.toDouble()).toFloat().toInt().coerceIn(1, options.outHeight)
                        )
                        var sampleCount = 1
                        // The sample size doubles until the decoded region has at most 4 million
                        // pixels and is no more than twice the output size on each axis. For
                        // example, a 3000x2000 region with a 450x300 output stops at 4: the
                        // decoded size is 750x500, which is below both the pixel limit and
                        // 900x600.
                        while (
                            rect.width().toDouble() * rect.height() / (sampleCount.toDouble() * sampleCount) > 4.0E6
                            || rect.width() / sampleCount > fWidth * 2
                            || rect.height() / sampleCount > fHeight * 2
                        ) sampleCount *= 2
                        val options2 = BitmapFactory.Options().also {
                            it.inSampleSize = sampleCount
                            it.inPreferredConfig = Bitmap.Config.ARGB_8888
                        }
                        // The PNG path ignores options2 and decodes straight into a bitmap of the
                        // output size. This bitmap is still in stored orientation and is rotated
                        // while drawing below.
                        val decoded = if (options.outMimeType == "image/png") {
                            val is90 = orientation in 5..8
                            // Orientations 5 to 8 turn the image by 90 degrees, so the unrotated
                            // bitmap swaps the output width and height.
                            val bitmapWidth = if (is90) fHeight else fWidth
                            val bitmapHeight = if (is90) fWidth else fHeight
                            // A non-RGB source color space falls back to sRGB, and so does a
                            // missing one.
                            val colorSpace = options.outColorSpace?.let {
                                if (it.model != ColorSpace.Model.RGB) null else it
                            } ?: ColorSpace.get(ColorSpace.Named.SRGB)
                            val pngBitmap = Bitmap.createBitmap(
                                bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888, true, colorSpace
                            )
                            // When the PNG decode fails or is cancelled, the bitmap is recycled
                            // and the element is skipped.
                            if (!PNGRegionDecoder.INSTANCE.decode(
                                    file.path.toByteArray(Charsets.UTF_8),
                                    rect.left, rect.top, rect.width(), rect.height(),
                                    pngBitmap,
                                    object : dev.obtafen.ui.PNGDecodeCancellation {}
                                )
                            ) {
                                pngBitmap.recycle()
                                return@let null
                            }
                            pngBitmap
                        } else {
                            // The region decoder is recycled even when decodeRegion throws.
                            val decoder = BitmapRegionDecoder.newInstance(file.path, false) ?: return@let null
                            try {
                                decoder.decodeRegion(rect, options2)
                            } finally {
                                decoder.recycle()
                            }
                        } ?: return@let null
                        // The transforms apply from the bottom up. Decoded pixels are first
                        // stretched back to the region size, which undoes the sample size or the
                        // fixed PNG size. They are then placed at the region's offset in the raw
                        // image, rotated or flipped by the orientation matrix, cropped to rawRect,
                        // and finally scaled to fWidth by fHeight.
                        val bitmap = try {
                            val output = Bitmap.createBitmap(fWidth, fHeight, Bitmap.Config.ARGB_8888)
                            val bitmapCanvas = Canvas(output)
                            bitmapCanvas.scale(fWidth / rawRect.width(), fHeight / rawRect.height())
                            bitmapCanvas.translate(-rawRect.left, -rawRect.top)
                            bitmapCanvas.concat(matrix)
                            bitmapCanvas.translate(rect.left.toFloat(), rect.top.toFloat())
                            bitmapCanvas.scale(
                                rect.width().toFloat() / decoded.width,
                                rect.height().toFloat() / decoded.height
                            )
                            bitmapCanvas.drawBitmap(decoded, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
                            output
                        } finally {
                            decoded.recycle()
                        }
                        bitmap
                    } catch (e: IOException) {
                        null
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
                // This bitmap is not recycled. It is kept in writer.bitmaps and its size is added
                // to pendingBytes.
                if (b != null) {
                    writer.bitmaps.add(b)
                    writer.pendingBytes += b.allocationByteCount
                    // The fit-and-center step matches the one in the non-row path of case 5.
                    val rf = Math.min(dest.width() / b.width, dest.height() / b.height)
                    val halfWidth = b.width * rf / 2
                    val halfHeight = b.height * rf / 2
                    canvas.drawBitmap(
                        b, null,
                        RectF(
                            dest.centerX() - halfWidth,
                            dest.centerY() - halfHeight,
                            dest.centerX() + halfWidth,
                            dest.centerY() + halfHeight
                        ),
                        Paint(Paint.FILTER_BITMAP_FLAG)
                    )
                }
                Unit
            }
    else -> null
}

// Members of DispatchingHandler moved verbatim; nothing reaches them
private class DispatchingHandlerCopies(val target: Any?) {
    private fun applyCardStyle(p1: Any?, p2: Any?): Any {
        val isCheckHeadPic = p1 as View
        val isChecked = p2 as Boolean
        val cardView = isCheckHeadPic.findViewById<View>(2131362105) as? MaterialCardView
        cardView?.let { card ->
            val style = target as AssStyle
            card.setCardBackgroundColor(
                if (isChecked) style.checkedCardColor else style.cardColor
            )
            card.strokeColor = if (isChecked) {
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()).baseColor
            } else {
                style.fieldCount
            }
            card.strokeWidth = if (isChecked) AppUtils.dpToPx(1) else 0
        }
        return Unit
    }

    // Fold step that checks emissions come from the collecting coroutine.
    private fun checkFlowInvariant(
        p1: Any?,
        p2: Any?
    ): Any {
        // This is one fold step. The returned count is the number of matching context elements
        // seen so far.
        var previousEmitter = p1 as Int
        val collectCoroutine = p2 as CoroutineContext.Element
        val key = collectCoroutine.key

        val initialJob = (target as SafeCollector<*>).collectContext[key]

        // The job element must descend from the collecting job, passing only through the scope
        // coroutines that the loop skips.
        if (key === sf.w_2.b) {
            val expectedParent = initialJob as sf.e0_2?
            var currentEmitterJob = collectCoroutine as sf.e0_2?
            // Walk up scope coroutines until the collecting job or another job is reached.
            while (currentEmitterJob != null) {
                if (currentEmitterJob === expectedParent || currentEmitterJob !is wf.p_2) break
                val parentHandle = sf.k0_2.b.get(currentEmitterJob) as sf.n_2?
                currentEmitterJob = parentHandle?.parent
            }
            if (currentEmitterJob !== expectedParent) {
                error(
                    "Flow invariant is violated:\n" +
                            "\t\tEmission from another coroutine is detected.\n" +
                            "\t\tChild of $currentEmitterJob, expected child of $expectedParent.\n" +
                            "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                            "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                )
            }
            // The job counts only when the collecting context has a job as well.
            if (expectedParent != null) previousEmitter++
        } else if (collectCoroutine !== initialJob) {
            // Int.MIN_VALUE stays far below any real count even after later increments, so the
            // total can no longer match.
            previousEmitter = Int.MIN_VALUE
        } else {
            previousEmitter++
        }
        return previousEmitter
    }

}
