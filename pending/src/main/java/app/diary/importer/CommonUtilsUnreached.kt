package app.diary.importer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.diary.model.NoteBookSettings
import app.diary.util2.DiaryUtils
import app.teltador.SwitchCallback
import app.notebook.NotebookRecord
import app.notebook.NotebookRepository
import app.util.Helpers
import app.util6.ArchiveUtils
import app.util6.ArgumentChecks
import app.util6.MiscUtils
import app.view.DialogUtils
import box.BoxInfo
import box.MotionPhotoMuxer
import box.PairBytes
import com.adobe.xmp.XMPException
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper.PickerType
import contents.ContentsAdapter
import contents.ContentsRow
import contents.Logger2
import dev.livemedia.core.LiveMediaException
import geometry.OffsetMath
import logging.Logger
import notebook.PaperPoint
import app.codec.hex.c_2
import session.AliyunLoginSession
import ui.layout.ActionHolder
import ui.layout.NodeChain
import ui.node.AttachableNode
import com.adobe.xmp.XMPMetaFactory
import com.adobe.xmp.impl.Utils as XmlNames
import com.adobe.xmp.impl.xpath.XMPPath
import com.adobe.xmp.impl.xpath.XMPPathSegment as PathSegment
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.math.abs
import kotlin.math.roundToInt

// App helpers moved verbatim: no call site calls them (live-photo muxing: mergeLivePhoto, buildExtInfoBox,
// countAndReplaceInBytes; collectScrollableViews), and BoxInfo, MotionPhotoMuxer, DialogUtils exist nowhere.
private object CommonUtilsUnreached {
        fun mergeLivePhoto(
            livePhotoId: String,
            photo: ByteArray,
            movie: ByteArray
        ): PairBytes {
            // The id must be exactly 28 lowercase hex characters, and uppercase is rejected.
            // Because of this check the id can be spliced into the JSON below without escaping.
            if (!livePhotoId.matches(Regex("[0-9a-f]{28}"))) {
                throw LiveMediaException(
                    "INVALID_IDENTIFIER",
                    "实况配对标识必须为 28 位小写十六进制字符"
                )
            }

            // 134217728 is 2^27 bytes (128 MiB). The photo must also end exactly where
            // findEndOfImage reports, so trailing bytes are rejected.
            if (photo.size > 134217728 || movie.size > 134217728 ||
                MotionPhotoMuxer.findEndOfImage(photo) != photo.size
            ) {
                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
            }
            MotionPhotoMuxer.checkIsMp4(movie, 0, movie.size)
            val boxes = MotionPhotoMuxer.parseBoxes(movie, 0, movie.size)
            if (!boxes.isEmpty()) {
                val validBoxes = boxes as List<BoxInfo>
                // Appending is refused when any box has a size field of 0, or is a uuid box
                // already carrying the same 16-byte extended type this method appends.
                for (box in validBoxes) {
                    // A box whose size field is 0 runs to the end of the file
                    if (MotionPhotoMuxer.readUInt32(box.start, false, movie) != 0) {
                        if (box.type != "uuid") continue
                        val header = box.header
                        // A uuid box too short to hold a 16-byte extended type is skipped, not
                        // rejected.
                        if (box.length < header + 16 ||
                            MotionPhotoMuxer.readString(movie, box.start + header, 16) != "vivoMediaExtInfo"
                        ) continue
                    }
                    throw LiveMediaException(
                        "NEEDS_REMUX",
                        "视频需先重封装，不能追加到已有 vivo 元数据或延伸至文件末尾的 box 后"
                    )
                }
            }

            val imageQualifierJson = Helpers.concatAll(
                "{\"com.vivo.gallery.livephoto.source\":4," +
                        "\"com.vivo.gallery.livePhoto.rotationOffset\":0," +
                        "\"com.vivo.gallery.livePhoto.rotationCheck\":3," +
                        "\"com.android.camera.livephoto\":\"",
                livePhotoId,
                "\",\"version\":2200}"
            )
            val imageExtInfo = buildExtInfoBox(
                deviceId = livePhotoId,
                jsonStr = imageQualifierJson
            )

            val movieQualifierJson = "{\"com.android.camera.livephoto\":\"" + livePhotoId +
                    "\",\"version\":2016,\"com.vivo.gallery.livePhoto.newCoverTime\":0}"
            val movieExtInfo = buildExtInfoBox(
                deviceId = livePhotoId,
                jsonStr = movieQualifierJson
            )

            val movieOutput = ByteArrayOutputStream()
            DataOutputStream(movieOutput).use { dos2 ->
                dos2.writeInt(movieExtInfo.size + 24)
                dos2.writeBytes("uuid")
                dos2.writeBytes("vivoMediaExtInfo")
                dos2.write(movieExtInfo)
            }

            // The image gets the raw ext-info block appended, while the movie gets it wrapped in a
            // uuid box.
            val result = PairBytes(
                image = photo + imageExtInfo,
                movie = movie + movieOutput.toByteArray()
            )

            // The size limit is checked again because the appended bytes can push an input just
            // under 128 MiB over it.
            if (result.image.size > 134217728 || result.movie.size > 134217728) {
                throw LiveMediaException("SIZE_LIMIT", "输出超过 Demo 文件上限")
            }
            // As a final check, both outputs must carry a matching live-photo id, and a failure is
            // reported as MALFORMED.
            if (!ArchiveUtils.hasMatchingLivePhotoId(result.image, result.movie)) {
                throw LiveMediaException("MALFORMED", "媒体结构不完整或长度不合法")
            }
            return result
        }

        fun buildExtInfoBox(deviceId: String, jsonStr: String): ByteArray {
            val jsonBytes = jsonStr.toByteArray(c_2.a)
            val output = ByteArrayOutputStream()
            DataOutputStream(output).use { dos ->
                dos.writeBytes("vivo")
                dos.write(jsonBytes)
                dos.writeInt(jsonBytes.size)
                dos.writeBytes("cameralbum!")
                // The length field counts itself, the id, the -1 int and the 11 trailing bytes: 4
                // + n + 4 + 11 = n + 19, so a 28-character id gives 47. writeBytes emits one byte
                // per char, so n matches the byte count for an ASCII id such as the hex id
                // mergeLivePhoto passes.
                dos.writeInt(deviceId.length + 19)
                dos.writeBytes(deviceId)
                dos.writeInt(-1)
                dos.write(byteArrayOf(27, 42, 57, 72, 87, 102, 117, -124, -109, -94, -77))
            }
            return output.toByteArray()
        }

        fun collectScrollableViews(group: ViewGroup, views: ArrayList<View>) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                // Invisible or gone views are skipped together with their whole subtree. Matches
                // are added parent-first, and matching containers are still searched for nested
                // ones.
                if (child.visibility == View.VISIBLE) {
                    when (child) {
                        is ScrollView,
                        is HorizontalScrollView,
                        is AbsListView,
                        is ViewPager -> views.add(child)

                        is WebView -> views.add(child)

                        is DialogUtils -> views.add(child)
                    }

                    if (child is ViewGroup) {
                        collectScrollableViews(child, views)
                    }
                }
            }
        }

        fun countAndReplaceInBytes(
            search: String,
            replace: String,
            array: ByteArray,
            start: Int,
            end: Int
        ): Int {
            // Character indexes from text are used as byte offsets into array, which holds only
            // while readString yields one char per byte. Matches are found in the original text,
            // so replacements never create new matches. A replace shorter or longer than search
            // leaves or overwrites bytes after each match.
            val text = MotionPhotoMuxer.readString(array, start, end - start)
            var count = 0
            var idx = text.indexOf(search, 0, false)

            while (idx >= 0) {
                val replaceBytes = replace.toByteArray(c_2.c)
                val offset = start + idx
                replaceBytes.copyInto(array, offset)
                count++
                idx = text.indexOf(search, idx + search.length, false)
            }

            return count
        }

}
