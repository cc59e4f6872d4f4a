// BoundActionDispatcher's int-tag branches of the app's own code that no call site constructs, moved
// verbatim out of BoundActionDispatcher.kt (which fails on these tags with an error naming this file).
// They need classes or members that exist nowhere, and nothing in src/main/java, stubs/ or pending/
// constructs BoundActionDispatcher with these tags, so this file stays out of the build.
//
package app.callbacks

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
import com.lp.diary.time.lock.feature.lock.LockManagerActivity
import com.lp.diary.time.lock.feature.lock.LockType
import com.lp.diary.time.lock.feature.lock.PatternLockActivity
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity
import com.lp.diary.time.lock.feature.panel.background.BgConfig
import com.lp.diary.time.lock.feature.picker.TeltaDorOutcome
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.theme.ThemeDesignActivity
import dev.livemedia.core.LiveMediaException
import dev.livemedia.kit.ExportDirectory
import dev.livemedia.kit.ExportTarget
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import digest.Digests
import exportjob.ExportJob
import filecheck.FileGuards
import app.diary.model.HeadInfo
import linetext.LineRangeView
import livemedia.ExportOutput
import livemedia.ExportResult
import livemedia.LiveMediaItem
import livemedia.LiveMediaSession
import livemedia.VideoChecks
import app.lock.callbacks.LockOptionsSheet
import mediaformat.IsoBoxes
import mediaformat.PairedFiles
import mediawriter.LiveMediaWriter
import notefilter.FilterApplyAction
import app.teltador.TeltaDorDiagnosticReport
import app.teltador.TeltaDorController
import app.teltador.TeltaDorProgress
import dev.mediapicker.kit.PickerResult
import app.teltador.TeltaDorSession
import app.util6.ErrorReporter
import render.DiaryImageRenderer
import app.theme.transition.ThemeTransitionManager
import sheetmodel.ItemAnchor
import app.notebook.ui.PdfExportTask
import sheets.ConfirmDialog
import sheets.DateRangeDialog
import sheets.EditorPanel
import sheets.FilterGridResizer
import sheets.FilterSheet
import sheets.IndexPickerView
import sheets.IndexRow
import sheets.ItemClickBinding
import sheets.NumberPickerDialog
import app.notebook.ui.VideoExportTask
import sheets.ScrollToRow
import sheets.SubmitHandler
import sheets.TextEntrySheet
import app.theme.ThemeColors
import app.theme.ThemeManager
import timefmt.TimeFormats
import app.util5.AppUtils.Companion as Dimens
import util.AppKit
import util.ExifSegments
import util.VivoIds
import vivopair.VivoPairing
import watermark.WatermarkInfo
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.BreakIterator
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.SerializationException

// BoundActionDispatcher: tag 3, which no call site constructs
private fun BoundActionDispatcher.copyTag3(): Any? = when (caseId) {
            // Delegates the whole job to the renderer's static text renderer, passing the renderer
            // itself as the first argument and the payload as the text.
            3 -> DiaryImageRenderer.renderText(target as DiaryImageRenderer, payload as CharSequence)
    else -> null
}

// BoundActionDispatcher: tag 4, which no call site constructs
private fun BoundActionDispatcher.copyTag4(): Any? = when (caseId) {
            // Lays out the payload view at the page width and returns the vertical break points,
            // as a float array, at which the rendered content may be split.
            4 -> {
                // The width spec is exact at the page width (1073741824 is
                // View.MeasureSpec.EXACTLY). The height spec on the next line is unspecified, so
                // the view takes whatever height its content needs.
                val widthSpec = View.MeasureSpec.makeMeasureSpec((target as DiaryImageRenderer).pageWidth.toInt(), 1073741824)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
                val view = payload as View
                view.measure(widthSpec, heightSpec)
                // Layout must follow measure, so the view's size and line positions are final
                // before its line ranges are read.
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
                // A LineRangeView gives one break per line, at that line's bottom. Any other view
                // counts as a single block ending at its measured height.
                val breaks = if (view is LineRangeView) view.getLineRangeList().map { range -> range.bottom } else listOf(view.measuredHeight.toFloat())
                // Zero or negative positions are dropped. For example, line bottoms 0, 40 and 80
                // yield [40, 80].
                breaks.filter { value -> value > 0f }.toFloatArray()
            }
    else -> null
}

// BoundActionDispatcher: tag 5, which no call site constructs
private fun BoundActionDispatcher.copyTag5(): Any? = when (caseId) {
            // Delegates to the renderer's static item renderer with the payload list, in the same
            // way tag 3 does for text.
            5 -> DiaryImageRenderer.renderItems(target as DiaryImageRenderer, payload as ArrayList<*>)
    else -> null
}

// BoundActionDispatcher: tag 6, which no call site constructs
private fun BoundActionDispatcher.copyTag6(): Any? = when (caseId) {
            6 -> {
                val renderer = target as DiaryImageRenderer
                val view = renderer.bgView
                // Without a background view the branch yields null instead of Unit, so a caller
                // can tell that no background was drawn. When a view exists, the renderer's canvas
                // must already be set, or the !! throws.
                if (view == null) null else {
                    view.drawBackground(payload as BgConfig, renderer.canvas!!)
                    Unit
                }
            }
    else -> null
}

// BoundActionDispatcher: tag 7, which no call site constructs
private fun BoundActionDispatcher.copyTag7(): Any? = when (caseId) {
            // Builds a read-only header view for the diary head and sizes it for the page.
            7 -> {
                val renderer = target as DiaryImageRenderer
                val headView = HeadLayoutView(renderer.context)
                headView.setEditable(false)
                headView.bind(renderer.style.suitShowTime, payload as HeadInfo)
                val unspecified = View.MeasureSpec.makeMeasureSpec(0, 0)
                // The first pass, unspecified in both directions, only learns the header's natural
                // width.
                headView.measure(unspecified, unspecified)
                // The header is never narrower than the page, but it may be wider. For example, a
                // page width of 1080 and a natural width of 1200 give 1200.
                val width = Math.max(renderer.pageWidth.toInt(), headView.measuredWidth)
                // The second pass fixes that width exactly and leaves the height free, so the
                // layout below uses the final measured height.
                headView.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), unspecified)
                headView.layout(0, 0, width, headView.measuredHeight)
                headView
            }
    else -> null
}

// BoundActionDispatcher: tag 8, which no call site constructs
private fun BoundActionDispatcher.copyTag8(): Any? = when (caseId) {
            8 -> {
                val renderer = target as DiaryImageRenderer
                // Draws the watermark timestamp only when the renderer has a canvas. The result is
                // the canvas, or null when there is none.
                renderer.canvas?.also { canvas ->
                    val info = payload as WatermarkInfo
                    val time = TimeFormats.format(info.time, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                    val scale = renderer.scale
                    // Small renders get wider letter spacing. For example, a scale of 0.4 uses
                    // 0.2, and a scale of 0.5 or more uses 0.1.
                    val spacing = if (scale < 0.5f) 0.2f else 0.1f
                    // The flag value 1 is Paint.ANTI_ALIAS_FLAG.
                    val paint = Paint(1)
                    paint.color = info.color
                    // Text size and the margins below are scaled with the render, so the watermark
                    // keeps its proportion at any output size.
                    paint.textSize = Dimens.sp(10) * scale
                    paint.letterSpacing = spacing
                    val textWidth = paint.measureText(time)
                    // The text is right-aligned 30dp (scaled) in from the right edge, and its
                    // baseline sits 20dp (scaled) above the bottom edge. Both offsets come from
                    // the measured text width and the canvas size.
                    canvas.drawText(time, canvas.width - textWidth - (Dimens.dpToPx(30) * scale), canvas.height - (Dimens.dpToPx(20) * scale), paint)
                }
            }
    else -> null
}

// BoundActionDispatcher: tag 9, which no call site constructs
private fun BoundActionDispatcher.copyTag9(): Any? = when (caseId) {
            // Exports one live media item. The job's export target picks the route by ordinal: 0
            // goes through the writer's resolved format, 1 writes a motion photo, 2 writes a
            // still, and 3 writes only the video.
            9 -> {
                val job = target as ExportJob
                val exportTarget = job.target as ExportTarget
                val session = payload as LiveMediaSession
                val item = job.media as LiveMediaItem
                val writer = session.writer
                when (exportTarget.ordinal) {
                    0 -> {
                        // The writer decides which format id applies to this item, and the inner
                        // when dispatches on that id.
                        val formatId = writer.resolveFormat(item).id
                        val context = writer.context as Context
                        val parser = writer.parser
                        val timestampUs = item.presentationTimeUs
                        when (formatId) {
                            "vivo.gallery-pair-v1" -> {
                                val directory = ExportDirectory.CAMERA
                                // The video is copied to a uniquely named cache file, which the
                                // finally below deletes whether or not saving succeeds.
                                val temp = File(context.cacheDir, "vivo-export-" + UUID.randomUUID() + "")
                                try {
                                    writer.copyVideo(item.videoFile(), temp)
                                    val cover = LiveMediaWriter.coverBytes(item)
                                    val video = temp.readBytes()
                                    // A random UUID has 32 hex characters once its dashes are
                                    // removed, and take(28) trims that to a 28-character pair id.
                                    val pairId = UUID.randomUUID().toString()
                                    writer.savePair(
                                        VivoPairing.build(pairId.replace("-", "").take(28), cover, video),
                                        "vivo.gallery-pair-v1",
                                        listOf("", "", "", ""),
                                        directory
                                    )
                                } finally {
                                    temp.delete()
                                }
                            }
                            "" -> writer.exportAs(item, "", ExportDirectory.PICTURES)
                            "static.jpeg-v1" -> writer.exportStill(item)
                            "oplus.xmp-exif-v1" -> {
                                val directory = ExportDirectory.PICTURES
                                // An unsupported video fails before any bytes are read or written.
                                if (!VideoChecks.isSupported(item.videoFile())) throw LiveMediaException("UNSUPPORTED_MEDIA", "")
                                val video = item.videoFile().readBytes()
                                val cover = LiveMediaWriter.coverBytes(item)
                                val app1 = ExifSegments.buildApp1(cover, video, timestampUs)
                                // Reads a big-endian 16-bit value from bytes 4 and 5 and adds 4 to
                                // get the end offset of the XMP text, which starts at byte 6. For
                                // example, bytes 0x01 0x2C give 300 + 4 = 304, so bytes 6 to 303
                                // are decoded.
                                val xmpLength = ((app1[4].toInt() and 0xff) shl 8) + (app1[5].toInt() and 0xff) + 4
                                val xmp = String(app1.copyOfRange(6, xmpLength), Charsets.UTF_8)
                                // The extra attributes carry the video's byte length and the
                                // primary presentation timestamp. The timestamp is written as -1
                                // when the item has none.
                                val attributes = " xmlns:OpCamera=\"http://ns.oplus.com/photos/1.0/camera/\" OpCamera:MotionPhotoOwner=\"oplus\" OpCamera:OLivePhotoVersion=\"2\" OpCamera:VideoLength=\"" +
                                    video.size +
                                    "\" OpCamera:MotionPhotoPrimaryPresentationTimestampUs=\"" +
                                    (timestampUs ?: -1L) + "\""
                                // The attributes are spliced into the existing rdf:Description
                                // element, and the edited XMP is wrapped as a new APP1 segment.
                                val xmpSegment = AppKit.app1Segment(
                                    xmp.replace("<rdf:Description ", "<rdf:Description" + attributes + " ").toByteArray(Charsets.UTF_8)
                                )
                                val headerBytes = "".toByteArray(Charsets.UTF_8)
                                val buffer = ByteArrayOutputStream()
                                // The second segment's body is whatever the callback dispatcher
                                // writes into this data stream.
                                DataOutputStream(buffer).use { out -> CallbackDispatcher(7, headerBytes).invoke(out) }
                                val extraSegment = AppKit.app1Segment("".toByteArray(Charsets.UTF_8) + buffer.toByteArray())
                                // The two bytes kept from the cover are the JPEG start-of-image
                                // marker, so both new segments come straight after it. The
                                // remaining cover bytes and then the raw video follow.
                                val photo = cover.copyOfRange(0, 2) + xmpSegment + extraSegment + cover.copyOfRange(2, cover.size) + video
                                // The assembled file is parsed back before saving, and output the
                                // parser cannot read is rejected.
                                val media = parser.parse(photo) ?: throw IOException("Oplus output not readable")
                                // The video region the parser reports must hash the same as the
                                // source video, which proves the offsets in the built file point
                                // at the right bytes.
                                if (Digests.fingerprint(photo.copyOfRange(media.videoOffset, media.videoLength + media.videoOffset)) != Digests.fingerprint(video)) {
                                    throw IOException("Oplus video mismatch")
                                }
                                val name = UUID.randomUUID().toString()
                                // The display name uses the first 8 characters of a fresh UUID,
                                // and the gallery path comes from the chosen export directory.
                                val uri = writer.insertImage(photo, "LiveMedia_Oplus_" + name.take(8) + ".jpg", relativePath = directory.galleryPath())
                                ExportResult(uri, "oplus.xmp-exif-v1", "pending-gallery-check", listOf("", "", ""))
                            }
                            "vivo.original-pair-v1" -> {
                                val directory = ExportDirectory.CAMERA
                                val jpeg = item.photoFile().readBytes()
                                val trailer = item.videoFile().readBytes()
                                // Restores an original photo and trailer pair under a new pair id.
                                // The original id must be present and exactly 28 characters long.
                                val id = VivoIds.readPairId(jpeg)
                                    ?: throw LiveMediaException("UNSUPPORTED_VARIANT", "\u65e0\u6cd5\u6062\u590d\u6b64 vivo \u7ed3\u6784")
                                if (id.length != 28) {
                                    throw LiveMediaException("UNSUPPORTED_VARIANT", "\u6b64\u539f\u914d\u5bf9 ID \u957f\u5ea6\u672a\u9a8c\u8bc1\uff1b\u5f3a\u5236\u65b9\u6848\u4e0d\u6267\u884c fallback")
                                }
                                val newId = UUID.randomUUID().toString().replace("-", "").take(28)
                                val oldId = VivoIds.readPairId(jpeg)
                                    ?: throw LiveMediaException("UNSUPPORTED_VARIANT", "\u7f3a\u5c11 vivo \u539f\u59cb\u914d\u5bf9\u7ed3\u6784")
                                // Before editing, the original files must already pair with each
                                // other, and the new id must match the old id's length.
                                if (!VivoIds.isPaired(jpeg, trailer) || newId.length != oldId.length || !Regex("").matches(newId))
                                    throw LiveMediaException("PAIR_MISMATCH", "vivo \u914d\u5bf9\u7ed3\u6784\u4e0d\u7b26\u5408\u4fdd\u5b58\u8981\u6c42")
                                // Edits go into copies. Box offsets read from the untouched
                                // originals therefore stay valid in the copies, because old and
                                // new ids have the same length.
                                val cleanJpeg = jpeg.copyOf()
                                val cleanTrailer = trailer.copyOf()
                                val searchStart = IsoBoxes.searchStart(jpeg)
                                // Replaces the id in the photo from the search start to the end of
                                // the file, and fails if no occurrence was replaced.
                                if (VivoPairing.replaceId(oldId, newId, cleanJpeg, searchStart, cleanJpeg.size - searchStart) < 1)
                                    IsoBoxes.fail()
                                var count = 0
                                for (box in IsoBoxes.readBoxes(trailer, 0, trailer.size)) {
                                    // Only ISO base media uuid boxes large enough to hold their
                                    // 16-byte extended type are looked at. The id is replaced only
                                    // in the bytes after that type.
                                    if (box.type == "uuid" && box.size >= box.headerSize + 16) {
                                        val start = box.offset + box.headerSize
                                        if (IsoBoxes.readType(trailer, start, 16) == "vivoMediaExtInfo")
                                            count += VivoPairing.replaceId(oldId, newId, cleanTrailer, start + 16, box.size - box.headerSize - 16)
                                    }
                                }
                                // Between one and four replacements in the trailer are accepted,
                                // and the edited copies must still pair with each other.
                                if (count < 1 || count > 4 || !VivoIds.isPaired(cleanJpeg, cleanTrailer))
                                    throw LiveMediaException("MALFORMED", "\u5a92\u4f53\u7ed3\u6784\u4e0d\u5b8c\u6574\u6216\u957f\u5ea6\u4e0d\u5408\u6cd5")
                                writer.savePair(
                                    PairedFiles(cleanJpeg, cleanTrailer),
                                    "vivo.original-pair-v1",
                                    listOf(
                                        "\u5df2\u4fdd\u5b58 vivo \u539f\u751f JPG\uff0bMP4 \u914d\u5bf9\u6587\u4ef6",
                                        "\u4fdd\u7559\u539f\u59cb\u753b\u8d28\u3001\u89c6\u9891\u3001\u58f0\u97f3\u548c\u65f6\u95f4\u4fe1\u606f\uff1b\u66f4\u65b0\u914d\u5bf9\u6807\u8bc6",
                                        ""
                                    ),
                                    directory
                                )
                            }
                            "" -> writer.exportAs(item, "", ExportDirectory.CAMERA)
                            "openharmony.file-handoff" -> {
                                // In the file-handoff format the photo file is the whole
                                // container, and it is saved as is.
                                val trailer = item.photoFile().readBytes()
                                val info = parser.parse(trailer)
                                if (info == null || info.format != "openharmony.moving-photo")
                                    throw LiveMediaException("UNSUPPORTED_VARIANT", "\u5c1a\u4e0d\u80fd\u628a\u5176\u4ed6\u6765\u6e90\u8f6c\u6362\u4e3a\u9e3f\u8499\u539f\u7ed3\u6784")
                                // The embedded video must hash the same as the item's separate
                                // video file.
                                if (Digests.fingerprint(trailer.copyOfRange(info.videoOffset, info.videoLength + info.videoOffset)) != Digests.fingerprint(item.videoFile().readBytes()))
                                    throw LiveMediaException("PAIR_MISMATCH", "\u539f\u59cb\u5bb9\u5668\u4e0e\u52a8\u6001\u8d44\u6e90\u4e0d\u4e00\u81f4")
                                // Bytes 0xFF 0xD8 at the start mark a JPEG. Any other content is
                                // saved as HEIC, and the MIME type below follows the same choice.
                                val suffix = if (trailer.size >= 2 && trailer[0] == 0xff.toByte() && trailer[1] == 0xd8.toByte()) "jpg" else "heic"
                                val name = UUID.randomUUID().toString()
                                val uri = writer.insertImage(
                                    trailer,
                                    "LiveMedia_Harmony_" + name.take(8) + "." + suffix,
                                    if (suffix == "jpg") "image/jpeg" else "image/heic",
                                    null
                                )
                                val notes = listOf(
                                    "",
                                    "\u6253\u5f00\u9e3f\u8499\u6587\u4ef6\u7ba1\u7406\u2192\u6211\u7684\u624b\u673a\u2192\u517c\u5bb9\u5e94\u7528\u6570\u636e\u2192Download",
                                    "\u957f\u6309\u8be5\u6587\u4ef6\u2192\u590d\u5236\u2192\u9009\u62e9\u201c\u56fe\u5e93\u201d\u4e2d\u7684\u76f8\u518c\u2192\u786e\u8ba4",
                                    "\u6b64\u539f\u751f\u5bfc\u5165\u8def\u5f84\u5df2\u5728\u6d4b\u8bd5\u673a\u6062\u590d\u52a8\u6001\u6807\u8bb0\u548c\u64ad\u653e\uff1b\u5176\u4ed6\u7cfb\u7edf\u7248\u672c\u4ecd\u9700\u9a8c\u8bc1"
                                )
                                ExportResult(uri, "openharmony.file-handoff", "requires-native-import", notes)
                            }
                            else -> {
                                // For any other format id, a registered codec with that id handles
                                // the export. When no codec matches, the item falls back to a
                                // motion photo.
                                val codecs = writer.codecs
                                if (codecs.any { it.formatId == formatId }) {
                                    val directory = ExportDirectory.CAMERA
                                    if (!item.isLive()) throw LiveMediaException("NOT_LIVE", "\u9759\u6001\u56fe\u4e0d\u80fd\u5408\u6210\u5b9e\u51b5")
                                    // Exactly one codec must match. singleOrNull gives null when
                                    // there are two or more, and that case also throws.
                                    val codec = codecs.singleOrNull { it.formatId == formatId }
                                        ?: throw LiveMediaException("SDK_NOT_INSTALLED", "\u6b64\u5b98\u65b9 SDK \u672a\u52a0\u5165\u5f53\u524d\u6784\u5efa")
                                    // All intermediate files live in one temporary directory,
                                    // which the finally removes recursively.
                                    val temp = File(context.cacheDir, "official-" + UUID.randomUUID())
                                    temp.mkdirs()
                                    try {
                                        val cover = File(temp, "cover.jpg")
                                        cover.writeBytes(LiveMediaWriter.coverBytes(item))
                                        val video = File(temp, "video.mp4")
                                        writer.copyVideo(item.videoFile(), video)
                                        val out = File(temp, "live.jpg")
                                        val evidence = codec.compose(cover, video, timestampUs, out)
                                        // Output must exist and be at most 128 MiB.
                                        if (!out.exists() || out.length() !in 1L..134217728L)
                                            // An empty file also fails, because the accepted range
                                            // starts at 1 byte.
                                            throw LiveMediaException("INVALID_SDK_OUTPUT", "\u5b98\u65b9 SDK \u8f93\u51fa\u7f3a\u5931\u6216\u8d85\u9650")
                                        val check = File(temp, "check.mp4")
                                        // The codec must be able to extract the video back from
                                        // its own output, and that video must hash the same as the
                                        // one it was given.
                                        if (!codec.extractVideo(out, check) || Digests.fingerprint(check.readBytes()) != Digests.fingerprint(video.readBytes()))
                                            throw LiveMediaException("INVALID_SDK_OUTPUT", "\u5b98\u65b9 SDK \u8f93\u51fa\u56de\u8bfb\u6821\u9a8c\u672a\u901a\u8fc7")
                                        val bytes = out.readBytes()
                                        // A parse that throws or returns null does not fail the
                                        // export. A fixed note is recorded instead of the detected
                                        // format.
                                        val actual = runCatching { parser.parse(bytes)?.format }.getOrNull()
                                            ?: "SDK \u53ef\u56de\u8bfb\uff0c\u901a\u7528\u89e3\u6790\u5668\u672a\u8bc6\u522b"
                                        val uri = writer.insertImage(bytes, "LM_OFFICIAL_" + UUID.randomUUID() + "_MP.jpg", relativePath = directory.galleryPath())
                                        ExportResult(uri, formatId, "pending-gallery-check", evidence + listOf("\u5b9e\u9645\u8f93\u51fa\u7ed3\u6784\uff1a" + actual, ""))
                                    } finally {
                                        temp.deleteRecursively()
                                    }
                                } else {
                                    writer.exportMotionPhoto(item)
                                }
                            }
                        }
                    }
                    // Ordinals 1 and 2 hand the whole export to the writer.
                    1 -> writer.exportMotionPhoto(item)
                    2 -> writer.exportStill(item)
                    3 -> {
                        // Only live items have a video to export.
                        if (!item.isLive())
                            throw LiveMediaException("NOT_LIVE", "\u9759\u6001\u7167\u7247\u6ca1\u6709\u52a8\u6001\u89c6\u9891")
                        val context = writer.context as Context
                        val temp = File(context.cacheDir, "video-export-" + UUID.randomUUID() + "")
                        try {
                            // Checks that the source video can be read before copying, so a bad
                            // source fails before any MediaStore entry exists.
                            FileGuards.requireReadable(item.videoFile())
                            writer.copyVideo(item.videoFile(), temp)
                            val resolver = context.contentResolver
                            val values = ContentValues()
                            values.put("_display_name", "LiveMedia_" + UUID.randomUUID() + "")
                            values.put("mime_type", "video/mp4")
                            values.put("relative_path", "Movies/LiveMedia")
                            // The entry is inserted with is_pending set to 1, which keeps it
                            // hidden from other apps until it is published below.
                            values.put("is_pending", 1)
                            // The writer's optional hook runs just before the insert, when one is
                            // set.
                            writer.beforeInsertHook.get()?.invoke()
                            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                                ?: throw IOException("Video insertion failed")
                            try {
                                val stream = resolver.openOutputStream(uri) ?: throw IOException("Video stream unavailable")
                                stream.use { output ->
                                    FileInputStream(temp).use { input -> input.copyTo(output) }
                                }
                                // The bytes read back from the new entry must hash the same as the
                                // temporary copy, or the write counts as failed.
                                if (Digests.fingerprint(writer.readBack(uri)) != Digests.fingerprint(temp.readBytes()))
                                    throw IOException("Video verification failed")
                                val published = ContentValues()
                                published.put("is_pending", 0)
                                // Publishing clears is_pending, and the update must change exactly
                                // one row.
                                if (resolver.update(uri, published, null, null) != 1) throw IOException("Video publish failed")
                            } catch (error: Exception) {
                                // Remove the half-written entry before rethrowing.
                                runCatching { resolver.delete(uri, null, null) }
                                // Every failure after the insert deletes the entry first. Errors
                                // from that delete are swallowed, so the original error is the one
                                // rethrown.
                                throw error
                            }
                            // Unlike the other routes, this result also lists its outputs, here a
                            // single video output for the new entry.
                            ExportResult(
                                uri,
                                "video.mp4-v1",
                                "not-applicable",
                                listOf("\u89c6\u9891\u91cd\u5c01\u88c5\uff0c\u89c6\u9891\u7f16\u7801\u4e0d\u53d8\uff1b\u6cbf\u7528\u5df2\u6709\u97f3\u9891\u5904\u7406"),
                                listOf(ExportOutput(uri, "video"))
                            )
                        } finally {
                            // The cache copy is removed on success and on failure alike.
                            temp.delete()
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
    else -> null
}

// BoundActionDispatcher: tag 10, which no call site constructs
private fun BoundActionDispatcher.copyTag10(): Any? = when (caseId) {
            10 -> {
                val sheet = target as TextEntrySheet
                // The input text is trimmed, so whitespace-only input counts as empty and nothing
                // is submitted.
                val text = sheet.input.text.toString().trim().toString()
                if (text.length > 0) {
                    // The input closes before the handler runs, and the handler receives the
                    // sheet's group and style with the text.
                    sheet.closeInput()
                    (payload as SubmitHandler).invoke(text, sheet.group, sheet.style)
                }
                Unit
            }
    else -> null
}

// BoundActionDispatcher: tag 11, which no call site constructs
private fun BoundActionDispatcher.copyTag11(): Any? = when (caseId) {
            11 -> {
                val picker = target as IndexPickerView
                val key = payload as String
                picker.currentKey = key
                // Picking a key turns auto-follow off before both refreshes, so the chosen key is
                // not replaced during them.
                picker.autoFollow = false
                picker.refreshTabs()
                picker.refreshList()
                // Scrolls to the first index entry whose key is at or after the chosen one, or to
                // the last entry when none is. For example, with keys A, C and F, choosing D goes
                // to F and choosing Z goes to F.
                val entry = picker.index.entries.firstOrNull { it.key >= key } ?: picker.index.entries.last()
                val pos = (picker.rows as List<IndexRow>).indexOfFirst { it.entry == entry }
                // Nothing scrolls when no row holds that entry. The scroll is posted to the list,
                // so it runs after the refreshed rows are in place.
                if (pos >= 0) picker.listView.post(ScrollToRow(pos, 1, picker))
                Unit
            }
    else -> null
}

// BoundActionDispatcher: tag 13, which no call site constructs
private fun BoundActionDispatcher.copyTag13(): Any? = when (caseId) {
            13 -> {
                val dialog = target as ConfirmDialog
                // The dialog is dismissed before the confirm action runs.
                dialog.dismiss()
                (payload as () -> Any?).invoke()
                Unit
            }
    else -> null
}

// BoundActionDispatcher: tag 14, which no call site constructs
private fun BoundActionDispatcher.copyTag14(): Any? = when (caseId) {
            14 -> {
                val sheet = target as FilterSheet
                sheet.dismiss()
                (payload as EditorPanel).panelController?.let { it.close() }
                Unit
            }
    else -> null
}

// BoundActionDispatcher: tag 16, which no call site constructs
private fun BoundActionDispatcher.copyTag16(): Any? = when (caseId) {
            16 -> {
                val dialog = payload as NumberPickerDialog
                (target as CallbackDispatcher).invoke(dialog.value)
                dialog.dismiss()
                Unit
            }
    else -> null
}

// BoundActionDispatcher: tag 17, which no call site constructs
private fun BoundActionDispatcher.copyTag17(): Any? = when (caseId) {
            17 -> {
                val binding = target as ItemClickBinding
                // Forwards the click to the binding's owner, with the anchor and the bound item.
                binding.owner.onItemClick(payload as ItemAnchor, binding.item)
                Unit
            }
    else -> null
}
