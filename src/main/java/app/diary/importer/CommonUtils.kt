/*
 * These are static helpers in the companion of an abstract class whose subclasses implement
 * onItemsReady. They cover reflection checks on types, hit-testing views by window position,
 * unsigned 64-bit division and remainder, scaled video frame extraction, typeface creation with a
 * logged fallback, and copying a NotebookRecord into settings. parseXmpPath splits an XMP path
 * string into XMPPath segments. It uses resolveSchemaPath for the first step and
 * checkQualifiedName and checkSimpleXmlName for later steps, and every rejection is an
 * XMPException. processTriangle orients each triangle and passes its three edges to
 * accumulateEdge, which tallies them in a map and list owned by the caller. launchPickerSafely
 * hides the keyboard and posts a picker task to the main thread.
 */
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
import app.util6.MiscUtils
import box.MotionPhotoMuxer
import box.PairBytes
import com.adobe.xmp.XMPException
import com.lp.diary.time.lock.feature.picker.MediaPickerHelper.PickerType
import dev.livemedia.core.LiveMediaException
import app.diary.importer.ImportLogger as Logger
import notebook.PaperPoint
import app.diary.importer.PickerLaunchTask as AliyunLoginSession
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

abstract class CommonUtils {

    abstract fun onItemsReady(items: ArrayList<*>)

    companion object {

        // Read only by createTypeface. When it is null a failure is just logged; otherwise the
        // callback also receives the caught exception.
        @JvmField
        var onError: SwitchCallback? = null

        // Reduces a generic type to its class, for example List<String> to List, by recursing into
        // the raw type. Wildcards, type variables and generic array types reach the else branch
        // and throw.
        fun toRawClass(type: Type): Class<*> = when (type) {
            is Class<*> -> type
            is ParameterizedType -> toRawClass(type.rawType)
            else -> throw IllegalArgumentException("TODO")
        }

        // Returns true for primitive classes and their boxed forms, for String, and for
        // java.lang.Void. Any other class, arrays included, returns false.
        fun isPrimitiveOrWrapper(c: Class<*>): Boolean {
            if (c.isPrimitive) return true
            if (c == String::class.java) return true
            if (c == Int::class.javaObjectType) return true
            if (c == Long::class.javaObjectType) return true
            if (c == Double::class.javaObjectType) return true
            if (c == Float::class.javaObjectType) return true
            if (c == Boolean::class.javaObjectType) return true
            if (c == Short::class.javaObjectType) return true
            if (c == Char::class.javaObjectType) return true
            if (c == Byte::class.javaObjectType) return true
            if (c == Void::class.java) return true
            return false
        }

        // Returns every view whose on-screen bounds contain the point. The point must be in window
        // coordinates, because each view's bounds come from getLocationInWindow. Every element
        // must be a View, or the cast throws ClassCastException.
        fun findViewsAt(
            views: ArrayList<*>,
            x: Float,
            y: Float
        ): ArrayList<View> {
            val result = ArrayList<View>(views.size)

            // Walks from the last element to the first, so the result lists matching views in
            // reverse of their input order.
            for (i in views.size - 1 downTo 0) {
                val view = views[i] as View
                val hitRect = Rect()
                val location = IntArray(2)
                view.getLocationInWindow(location)
                hitRect.set(
                    location[0],
                    location[1],
                    view.width + location[0],
                    view.height + location[1]
                )
                // The coordinates are truncated toward zero. Rect.contains includes the left and
                // top edges and excludes the right and bottom edges, so a view at x 0 to 100
                // matches x 99.9 but not 100.
                if (hitRect.contains(x.toInt(), y.toInt())) {
                    result.add(view)
                }
            }

            return result
        }

        // Copies src[0..6] into dst[index..index+6]. src needs at least seven elements and dst
        // needs index+6 in range, or ArrayIndexOutOfBoundsException is thrown before some of the
        // copies run.
        fun copySevenLongsAt(
            index: Int,
            src: LongArray,
            dst: LongArray
        ) {
            dst[index] = src[0]
            dst[index + 1] = src[1]
            dst[index + 2] = src[2]
            dst[index + 3] = src[3]
            dst[index + 4] = src[4]
            dst[index + 5] = src[5]
            dst[index + 6] = src[6]
        }

        fun createTypeface(weight: Int, italic: Boolean): Typeface {
            return try {
                // A null result from create fails the !! check. That NullPointerException is
                // caught below like any other failure.
                Typeface.create(null as Typeface?, weight, italic)!!
            } catch (e: Exception) {
                val message = e.message
                val content = Logger.appendContent(
                    StringBuilder("createTypeface failed: weight=").append(weight).append(", italic=")
                        .append(italic).append(", error="),
                    message,
                    "content"
                )
                Logger.writeLog(
                    Thread.currentThread().name,
                    ":",
                    content,
                    " localizedMessage:null",
                    "FontWeightConfig"
                )
                // The error is logged first, and then the shared callback gets the exception
                // before the fallback typeface is returned.
                if (onError != null) {
                    onError!!.invoke(e)
                }
                (if (weight >= 500) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)!!
            }
        }

        // Grabs one frame at time -1 with the closest-sync option. The frame is scaled so its
        // longer side is at most maxDimension and the aspect ratio is kept.
        fun getScaledVideoFrame(
            retriever: MediaMetadataRetriever,
            maxDimension: Int
        ): Bitmap? {
            // Missing or non-numeric width or height metadata becomes 0, which selects the square
            // fallback below.
            val original = Pair(
                first = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    ?.toIntOrNull() ?: 0,
                second = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    ?.toIntOrNull() ?: 0
            )
            val scaled: Pair<Int, Int>
            val w = original.first
            val h = original.second
            // maxDimension must be positive, or IllegalArgumentException is thrown. This check
            // runs after the metadata has already been read.
            require(maxDimension > 0)
            scaled = if (w > 0 && h > 0) {
                if (w <= maxDimension && h <= maxDimension) {
                    Pair(w, h)
                } else {
                    // For example, 1920x1080 with maxDimension 640 gives a factor of 1/3 and a
                    // size of 640x360. coerceAtLeast keeps a very thin video from rounding a side
                    // down to 0.
                    val factor = maxDimension.toDouble() / maxOf(w, h)
                    val newW = (w * factor).roundToInt().coerceAtLeast(1)
                    val newH = (h * factor).roundToInt().coerceAtLeast(1)
                    Pair(newW, newH)
                }
            } else {
                // With an unknown size, the frame is requested as a maxDimension square, so the
                // retriever may not keep the real aspect ratio.
                Pair(maxDimension, maxDimension)
            }
            return retriever.getScaledFrameAtTime(
                -1L,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                scaled.first,
                scaled.second
            )
        }

        // Divides a by b with both read as unsigned 64-bit values. XOR with Long.MIN_VALUE flips
        // the sign bit, so a signed < then gives the unsigned order.
        fun unsignedDivide(a: Long, b: Long): Long {
            // A negative b is at least 2^63 unsigned, so the quotient can only be 0 or 1: it is 1
            // exactly when a is not unsigned-less than b.
            if (b < 0L) return if (a xor Long.MIN_VALUE < b xor Long.MIN_VALUE) 0L else 1L
            return if (a >= 0L) {
                a / b
            } else {
                // Halves a with ushr so the signed division cannot go wrong, then doubles the
                // result. The leftover a - half*b is below 2b, so adding at most 1 corrects it.
                // Example: a = -1 (2^64-1) and b = 2 give half 2^63-2 and leftover 3, and the
                // result is 2^63-1.
                val half = a.ushr(1) / b shl 1
                half + if (a - half * b xor Long.MIN_VALUE < b xor Long.MIN_VALUE) 0L else 1L
            }
        }

        // Copies the record field by field. properties is null whenever record.settings is null.
        internal fun convertRecord(record: NotebookRecord): NoteBookSettings {
            return NoteBookSettings(
                uuid = record.uuid,
                name = record.name,
                bg = record.bg,
                properties = record.settings?.properties,
                sortNum = record.sortNum,
                lastUpdateTime = record.lastUpdateTime,
                status = record.status
            )
        }

        @JvmStatic
        fun parseXmpPath(
            schemaNs: String,
            path: String?
        ): XMPPath {
            // A null path is rejected with error code 4; every other parse error below uses 101 or
            // 102.
            if (path == null) {
                throw XMPException("Parameter must not be null", 4)
            }
            val result = XMPPath()

            var start = 0
            var end = 0

            // Scans the first step up to the first '/', '[' or '*'. Afterward, end is both the
            // length of the root name and the index where the rest of the parse resumes.
            while (start < path.length && "/[*".indexOf(path[start]) < 0) {
                end++
                start = end
            }

            if (end == 0) {
                throw XMPException("Empty initial XMPPath step", 102)
            }

            // The root name is validated and prefixed, then looked up as a registered alias. If
            // found, the path is rewritten onto the alias's actual namespace and property.
            val segment = resolveSchemaPath(schemaNs, path.substring(0, end))
            val entry = XMPMetaFactory.getSchemaRegistry().findAlias(segment)
            // When there is no alias, the result starts with a schema node for schemaNs followed
            // by the prefixed root name as a kind 1 step.
            if (entry == null) {
                val nsSegment = PathSegment(schemaNs, Int.MIN_VALUE)
                result.add(nsSegment)
                val rootSegment = PathSegment(segment, 1)
                result.add(rootSegment)
            } else {
                val nsSegment = PathSegment(entry.namespace, Int.MIN_VALUE)
                result.add(nsSegment)
                val rootSegment = PathSegment(resolveSchemaPath(entry.namespace, entry.propName), 1)
                rootSegment.isAlias = true
                val options = entry.aliasForm
                rootSegment.aliasForm = options.options
                result.add(rootSegment)

                // When the alias form contains bit 4096, an x-default language selector step is
                // added; when it contains bit 512, a [1] index step is added. Either step is
                // flagged as alias and carries the alias options.
                when {
                    options.containsOneOf(4096) -> {
                        val valueSegment = PathSegment("[?xml:lang='x-default']", 5)
                        valueSegment.isAlias = true
                        valueSegment.aliasForm = options.options
                        result.add(valueSegment)
                    }
                    options.containsOneOf(512) -> {
                        val valueSegment = PathSegment("[1]", 3)
                        valueSegment.isAlias = true
                        valueSegment.aliasForm = options.options
                        result.add(valueSegment)
                    }
                }
            }

            // offset marks where the text to validate starts in the current step, and lastEnd
            // keeps the previous step's nameEnd. Index steps reuse lastEnd as their nameEnd.
            var offset = 0
            var lastEnd = 0
            while (end < path.length) {
                // A single '/' separates steps. A '/' at the very end of the path is an error, not
                // an empty final step.
                if (path[end] == '/') {
                    end++
                    if (end >= path.length) {
                        throw XMPException("Empty XMPPath segment", 102)
                    }
                }

                // '*' is accepted only directly before '['; it is consumed, and the step is then
                // parsed as a bracket.
                if (path[end] == '*') {
                    end++
                    if (end >= path.length || path[end] != '[') {
                        throw XMPException("Missing '[' after '*'", 102)
                    }
                }

                val node: PathSegment
                var nameEnd: Int
                // A plain name step runs to the next '/', '[' or '*' and becomes kind 1. offset
                // records its start for the qualified-name check below.
                if (path[end] != '[') {
                    nameEnd = end
                    while (nameEnd < path.length && "/[*".indexOf(path[nameEnd]) < 0) {
                        nameEnd++
                    }
                    if (nameEnd == end) {
                        throw XMPException("Empty XMPPath segment", 102)
                    }
                    node = PathSegment(path.substring(end, nameEnd), 1)
                    offset = end
                    end = nameEnd
                } else {
                    // Bracket steps store their full text, including both brackets, as the name.
                    // For example, "[2]" becomes a kind 3 step and "[last()]" a kind 4 step.
                    var index = end + 1
                    if (path[index] in '0'..'9') {
                        while (index < path.length && path[index] in '0'..'9') {
                            index++
                        }
                        node = PathSegment(null, 3)
                        nameEnd = lastEnd
                    } else {
                        nameEnd = index
                        while (nameEnd < path.length && path[nameEnd] != ']' && path[nameEnd] != '=') {
                            nameEnd++
                        }
                        if (nameEnd >= path.length) {
                            throw XMPException("Missing ']' or '=' for array index", 102)
                        }

                        // A '=' found before ']' starts a selector. The character after '=' must
                        // be a single or double quote, and the same quote closes the value.
                        if (path[nameEnd] != ']') {
                            val quote = path[nameEnd + 1]
                            if (quote != '\'' && quote != '\"') {
                                throw XMPException("Invalid quote in array selector", 102)
                            }

                            // A doubled quote inside the value is an escaped quote
                            var quoteEnd = nameEnd + 2
                            while (quoteEnd < path.length) {
                                if (path[quoteEnd] == quote) {
                                    val next = quoteEnd + 1
                                    if (next >= path.length || path[next] != quote) {
                                        break
                                    }
                                    quoteEnd = next
                                }
                                quoteEnd++
                            }
                            // Running off the end without a lone closing quote fails. A doubled
                            // quote such as 'a''b' stays inside the value.
                            if (quoteEnd >= path.length) {
                                throw XMPException("No terminating quote for array selector", 102)
                            }

                            // offset moves to the start of the selector's field name, so the check
                            // below covers only the text between '[' and '='.
                            node = PathSegment(null, 6)
                            offset = index
                            index = quoteEnd + 1
                        } else {
                            // The substring spans from '[' up to the ']', so only the exact text
                            // "[last()]" is accepted.
                            if ("[last()" != path.substring(end, nameEnd)) {
                                throw XMPException("Invalid non-numeric array index", 102)
                            }
                            node = PathSegment(null, 4)
                            index = nameEnd
                            nameEnd = lastEnd
                        }
                    }

                    if (index >= path.length || path[index] != ']') {
                        throw XMPException("Missing ']' for array index", 102)
                    }

                    index++
                    node.name = path.substring(end, index)
                    end = index
                }

                // Only name steps and field selectors are checked further; index and last() steps
                // are added as they are.
                when (node.kind) {
                    1 -> {
                        // "@xml:lang" is rewritten to "?xml:lang", and any other '@' name is
                        // rejected. The '?' test below then turns it into kind 2 and skips the '?'
                        // before validation.
                        if (node.name[0] == '@') {
                            node.name = "?" + node.name.substring(1)
                            if ("?xml:lang" != node.name) {
                                throw XMPException("Only xml:lang allowed with '@'", 102)
                            }
                        }
                        if (node.name[0] == '?') {
                            offset += 1
                            node.kind = 2
                        }
                        checkQualifiedName(path.substring(offset, nameEnd))
                    }
                    6 -> {
                        // The selector form mirrors the name case one character later:
                        // "[@xml:lang=..." becomes "[?xml:lang=...". A '?' selector becomes kind
                        // 5, and only its field name is validated.
                        if (node.name[1] == '@') {
                            node.name = "[?" + node.name.substring(2)
                            if (!node.name.startsWith("[?xml:lang=")) {
                                throw XMPException("Only xml:lang allowed with '@'", 102)
                            }
                        }
                        if (node.name[1] == '?') {
                            offset += 1
                            node.kind = 5
                            checkQualifiedName(path.substring(offset, nameEnd))
                        }
                    }
                }

                result.add(node)
                // lastEnd is saved so a following index step can reuse this nameEnd.
                lastEnd = nameEnd
            }

            return result
        }

        // Encodes the undirected edge (a, b) as min*vertexCount+max. The key is unique while both
        // indices are in [0, vertexCount). Example: vertexCount 10, a 7, b 3 gives key 37 and adds
        // -1.
        fun accumulateEdge(
            vertexCount: Int,
            edgeCounts: HashMap<Int, Int>,
            edgeList: ArrayList<Int>,
            a: Int,
            b: Int
        ) {
            val minVal = minOf(a, b) * vertexCount
            val maxV = maxOf(a, b)
            val key = minVal + maxV
            // A key is appended to edgeList only the first time it appears, so the list holds each
            // edge once in first-seen order, even after its count returns to 0.
            if (!edgeCounts.containsKey(key)) {
                edgeList.add(key)
            }
            val count = edgeCounts[key]
            // Walking a to b adds +1 and walking b to a adds -1. An edge walked once each way by
            // two triangles therefore nets 0, while an edge used by one triangle keeps ±1.
            val direction = if (a < b) 1 else -1
            edgeCounts[key] = (count ?: 0) + direction
        }

        // Orients triangle A, B, C so its cross product is positive, then records its three
        // directed edges. Every PaperPoint index must be valid for points, and each element must
        // be a PaperPoint.
        fun processTriangle(
            points: ArrayList<*>,
            vertexCount: Int,
            edgeCounts: HashMap<Int, Int>,
            edgeList: ArrayList<Int>,
            indexA: Int,
            indexB: Int,
            indexC: Int
        ) {
            val p1 = points[indexA] as PaperPoint
            val p2 = points[indexB] as PaperPoint
            val p3 = points[indexC] as PaperPoint

            // cross is twice the signed area. Its sign shows whether the points turn one way or
            // the other, for example (0,0),(1,0),(0,1) gives +1.
            val cross = (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x)
            val area = abs(cross)
            // Near-degenerate triangles, whose doubled area is at most 1e-8, add no edges.
            if (area <= 1.0E-8) {
                return
            }
            if (cross > 0.0) {
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexA, indexB)
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexB, indexC)
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexC, indexA)
            } else {
                // A negative cross swaps B and C, so the edges are walked in the same rotational
                // direction as in the positive case.
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexA, indexC)
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexC, indexB)
                accumulateEdge(vertexCount, edgeCounts, edgeList, indexB, indexA)
            }
        }

        fun getSharedInstance(): NotebookRepository {
            return NotebookRepository.instance
        }

        // Remainder counterpart of unsignedDivide, using the same sign-flip comparison. For a
        // negative b the result is a when a < b unsigned, or else a - b.
        fun unsignedRemainder(a: Long, b: Long): Long {
            if (b < 0L) return if (a xor Long.MIN_VALUE < b xor Long.MIN_VALUE) a else a - b
            return if (a >= 0L) {
                a % b
            } else {
                // Subtracts the halved-and-doubled quotient times b, leaving a value below 2b,
                // then removes b once more if needed. Example: a = -1 and b = 2 give base 3 and
                // result 1.
                val base = a - (a.ushr(1) / b shl 1) * b
                base - if (base xor Long.MIN_VALUE < b xor Long.MIN_VALUE) 0L else b
            }
        }

        fun launchPickerSafely(
            activity: AppCompatActivity,
            pickerType: PickerType,
            callback: Function0<Any?>
        ) {
            // sessionId tags every log line of this launch so they can be matched up.
            val sessionId = System.currentTimeMillis()
            DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] ========== 开始安全启动选择器 ==========")
            DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 选择器类型: $pickerType")
            DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] Activity: ${activity.javaClass.simpleName}")
            DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] Activity 状态: isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}")

            // Returns without scheduling anything if the activity is finishing or destroyed. The
            // state is not checked again here after the delay.
            if (activity.isFinishing || activity.isDestroyed) {
                DiaryUtils.logDebug("MediaPickerHelper", "[$sessionId] Activity 已销毁或正在销毁，取消启动")
                return
            }

            // 检查键盘状态并隐藏
            try {
                DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] === 开始检测键盘状态 ===")
                val isKeyboardVisible = MiscUtils.isKeyboardVisible(activity)
                DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 键盘检测结果: ${if (isKeyboardVisible) "✅ 键盘显示" else "❌ 键盘隐藏"}")

                if (isKeyboardVisible) {
                    DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 键盘显示中，开始隐藏键盘...")
                    MiscUtils.hideKeyboard(activity)
                    DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 已触发键盘隐藏操作")
                } else {
                    DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 键盘未显示，跳过隐藏操作（避免不必要的 View 操作）")
                }
            } catch (e: Exception) {
                // Any exception from the keyboard check or from hiding is only logged, and the
                // launch continues.
                DiaryUtils.logException(e, "MediaPickerHelper", "[$sessionId] ❌ 检查键盘状态失败: ${e.message}")
                DiaryUtils.logWarning("MediaPickerHelper", "[$sessionId] 继续执行流程（不阻断）")
            }

            // Launch the picker after a 300ms delay
            val delayMs = 300L
            val delayMessage = "[$sessionId] 延迟时间: ${delayMs}ms"
            Log.i("MediaPickerHelper", Thread.currentThread().name + ":" + delayMessage)
            // The Handler is bound to the main looper, so the task runs on the main thread
            // whatever thread calls this. The callback is passed to the task and is not invoked
            // here.
            Handler(Looper.getMainLooper()).postDelayed(
                AliyunLoginSession(sessionId, activity, callback),
                delayMs
            )
        }

        // Requires a colon after at least one character, a prefix that is a valid namespaced XML
        // name, and a prefix known to the schema registry. Any other form fails as ill-formed, and
        // a prefix missing from the registry gets its own error.
        fun checkQualifiedName(qualName: String) {
            val colon = qualName.indexOf(':')
            if (colon > 0) {
                val prefix = qualName.substring(0, colon)
                if (XmlNames.isXMLNameNS(prefix)) {
                    if (XMPMetaFactory.getSchemaRegistry().getNamespaceURI(prefix) == null) {
                        throw XMPException("Unknown namespace prefix for qualified name", 102)
                    }
                    return
                }
            }
            throw XMPException("Ill-formed qualified name", 102)
        }

        // An empty name passes. Otherwise the first character must be a valid XML name by itself.
        fun checkSimpleXmlName(name: String) {
            if (name.length <= 0 || XmlNames.isXMLName(name[0].toString())) {
                for (i in 1 until name.length) {
                    // Each later character is tested after "_", so characters valid only inside a
                    // name, such as digits, '-' or '.', pass.
                    if (!XmlNames.isXMLName("_" + name[i])) {
                        throw XMPException("Bad XML name", 102)
                    }
                }
                return
            }
            throw XMPException("Bad XML name", 102)
        }

        // Checks the root property against schemaNs and returns it in prefixed form. An empty
        // namespace, a leading '?' or '@', a '/' or '[', or an unregistered namespace all throw.
        fun resolveSchemaPath(schemaNs: String, rootProp: String): String {
            if (schemaNs.length == 0) {
                throw XMPException("Schema namespace URI is required", 101)
            }
            if (rootProp[0] == '?' || rootProp[0] == '@') {
                throw XMPException("Top level name must not be a qualifier", 102)
            }
            if (rootProp.indexOf('/') >= 0 || rootProp.indexOf('[') >= 0) {
                throw XMPException("Top level name must be simple", 102)
            }
            val registry = XMPMetaFactory.getSchemaRegistry()
            val prefix = registry.getNamespacePrefix(schemaNs)
                ?: throw XMPException("Unregistered schema namespace URI", 101)
            var colon = rootProp.indexOf(':')
            // For an unprefixed name, the registered prefix is attached directly. A prefix p: and
            // the name title give p:title.
            if (colon < 0) {
                checkSimpleXmlName(rootProp)
                return prefix + rootProp
            }
            checkSimpleXmlName(rootProp.substring(0, colon))
            checkSimpleXmlName(rootProp.substring(colon))
            colon++
            val rootPrefix = rootProp.substring(0, colon)
            val registeredPrefix = registry.getNamespacePrefix(schemaNs)
                ?: throw XMPException("Unknown schema namespace prefix", 101)
            // For a prefixed name, the text up to and including the colon must equal the
            // registered prefix for schemaNs exactly; the name is then returned unchanged.
            if (rootPrefix != registeredPrefix) {
                throw XMPException("Schema namespace URI and prefix mismatch", 101)
            }
            return rootProp
        }
    }
}
