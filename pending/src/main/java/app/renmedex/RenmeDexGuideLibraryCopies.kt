package app.renmedex

import actions.GuideCloseAction
import adapters.AsyncTransform
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.ToolbarActionBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.FlagSet
import app.theme.ThemeManager
import bidi.TextDirectionAlgorithm
import camera.CameraControlImpl
import camera.ComboCaptureCallback
import camera.LowLightBoostResultListener
import camera.RequestCompleteListener
import camera.VoidResultFunction
import capture.CaptureStore
import charsets.CMapCharsets
import androidx.core.util.Preconditions
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ViewUtils
import com.google.common.util.concurrent.ListenableFuture
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupProgressHelper as BackupProgressController
import app.backup2.LocalBackupManager
import com.lp.diary.time.lock.feature.backup.GuideButtonClickListener
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import app.common.util.AppContextProvider
import common.RequestDoneAction
import concurrent.CompleterFuture
import executors.CameraExecutor
import com.google.common.util.concurrent.Futures
import futures.ImmediateFuture
import androidx.core.graphics.ColorUtils
import listeners.GuideDismissListener
import androidx.appcompat.view.menu.MenuPresenter
import observers.DialogLifecycleObserver
import app.common.util.ColorResolver
import dialogs.JsonlLineReader
import recycling.RecyclerCallback
import recycling.Resource
import app.common2.PrefsStore as AppPreferences
import text.CharBufferWriter
import app.theme.ThemeColors
import app.toast.ToastHelper as Toasts
import viewinsets.ViewSupport
import androidx.core.view.WindowInsetsCompat
import java.io.BufferedInputStream

// RenmeDexGuide members that copy library internals, moved verbatim (stay in
// pending): PdfBox/fontbox's CMapParser (parseNextToken, parse, addMappingRange, checkExpectedOperator,
// openCMapResource, the CharBufferWriter constructor and print), Glide's ResourceRecycler (the
// kind/flag constructor and recycle), camera2's capture-result monitors (the CameraControlImpl
// constructors, createMonitorListener, requestsProcessedFuture), AndroidX TextDirectionHeuristics
// (isRtl and its constructor), AppCompat's ToolbarActionBar menu callback (onCloseMenu,
// onOpenSubMenu), media3's FlagSet builder (build) and Material's ViewUtils insets listener
// (onApplyWindowInsets). Only RenmeDexGuide(target) and RenmeDexGuide(target, state) are built.
private abstract class RenmeDexGuideLibraryCopies : MenuPresenter.Callback, ViewUtils.OnApplyWindowInsetsListener {
    var target: Any? = null
    var state: Boolean = false

    constructor(writer: CharBufferWriter) {
        this.target = writer
        state = true
    }

    /**
     * Kinds 3 and 5 give a main-thread handler and a flag array. Any other kind gives the 512-byte
     * parser buffer with non-strict range increments.
     */
    constructor(kind: Int, flag: Boolean) {
        when (kind) {
            3 -> target = Handler(Looper.getMainLooper(), RecyclerCallback(0))
            5 -> target = SparseBooleanArray()
            else -> {
                target = ByteArray(512)
                state = false
            }
        }
    }

    constructor(cameraControl: CameraControlImpl, executor: CameraExecutor) {
        state = false
        target = CaptureStore()
    }

    constructor(
        cameraControl: CameraControlImpl,
        characteristics: CameraCharacteristicsCompat,
        executor: CameraExecutor,
    ) {
        AtomicInteger(-1)
        target = Any()
        val supported = isLowLightBoostSupported(characteristics)
        MutableLiveData(-1)
        val listener = LowLightBoostResultListener(0, this)
        // The result listener is registered only when the device supports the needed exposure
        // mode.
        if (supported) {
            cameraControl.addCaptureResultListener(listener)
        }
    }

    constructor(algorithm: TextDirectionAlgorithm?, isRtl: Boolean) {
        target = algorithm
        state = isRtl
    }

    @Throws(IOException::class)
    fun parseNextToken(stream: PushbackInputStream): Any? {
        var read = stream.read()
        // Leading spaces, tabs, CR and LF are skipped before each token.
        while (read == 9 || read == 32 || read == 13 || read == 10) {
            read = stream.read()
        }
        return when (read) {
            -1 -> null
            // Comment up to the end of the line
            37 -> {
                val builder = StringBuilder()
                // A comment keeps its leading '%' and ends before CR or LF. The line break itself
                // is consumed.
                builder.append(read.toChar())
                var next = stream.read()
                while (next != -1 && next != 13 && next != 10) {
                    builder.append(next.toChar())
                    next = stream.read()
                }
                builder.toString()
            }
            // String up to the closing parenthesis
            40 -> {
                val builder = StringBuilder()
                var next = stream.read()
                // The text runs to the first ')'. That parenthesis is consumed and left out of the
                // result.
                while (next != -1 && next != 41) {
                    builder.append(next.toChar())
                    next = stream.read()
                }
                builder.toString()
            }
            60 -> {
                var next = stream.read()
                // A second '<' opens a dictionary; a single '<' starts a hex string.
                if (next == 60) {
                    val map = HashMap<Any?, Any?>()
                    var key = parseNextToken(stream)
                    // Keys are stored by their plain name. Reading stops at the first key that is
                    // not a name, such as the ">>" string returned for the closing brackets.
                    while (key is LiteralName && !">>".equals(key)) {
                        val value = parseNextToken(stream)
                        map[(key as LiteralName).name] = value
                        key = parseNextToken(stream)
                    }
                    return map
                }
                // Hex string, two digits per byte
                var multiplier = 16
                var index = -1
                // The 512-byte buffer is shared by every hex token this instance reads, so a token
                // longer than 512 bytes is rejected below.
                val buffer = target as ByteArray
                while (next != -1 && next != 62) {
                    if (next in 48..57) {
                        next -= 48
                    } else if (next in 65..70) {
                        next -= 55
                    } else {
                        if (next < 97 || next > 102) {
                            if (!isWhitespaceOrEof(next)) {
                                throw IOException("Error: expected hex character and not " + next.toChar() + ":" + next)
                            }
                            // Whitespace inside a hex string is skipped. Any other non-hex
                            // character fails the whole token.
                            next = stream.read()
                            continue
                        }
                        // Lowercase a..f map to 10..15 here ('a' is 97, and 97 - 87 = 10), just as
                        // 'A' - 55 does for uppercase.
                        next -= 87
                    }
                    // Hex digits are read as pairs, high nibble first. For <0A1F>, '0' opens byte
                    // 0 with 0x00 and 'A' adds 10, then '1' opens byte 1 with 0x10 and 'F' adds
                    // 15, giving [0x0A, 0x1F]. An odd count leaves the last nibble high, so <A>
                    // gives [0xA0].
                    val value = next * multiplier
                    if (multiplier == 16) {
                        index++
                        if (index >= buffer.size) {
                            throw IOException("cmap token ist larger than buffer size " + buffer.size)
                        }
                        buffer[index] = 0
                        multiplier = 1
                    } else {
                        multiplier = 16
                    }
                    buffer[index] = (buffer[index] + value).toByte()
                    next = stream.read()
                }
                // The result is copied out so the next hex token can reuse the shared buffer
                // without changing an array already returned.
                val length = index + 1
                val bytes = ByteArray(length)
                System.arraycopy(buffer, 0, bytes, 0, length)
                bytes
            }
            62 -> {
                // A lone '>' outside a hex string must be followed by another '>'.
                if (stream.read() != 62) {
                    throw IOException("Error: expected the end of a dictionary.")
                }
                ">>"
            }
            91 -> {
                val list = ArrayList<Any?>()
                var item = parseNextToken(stream)
                // An array ends at "]" or at end of input, so an unclosed array returns what was
                // read so far.
                while (item != null && "]" != item) {
                    list.add(item)
                    item = parseNextToken(stream)
                }
                list
            }
            93 -> "]"
            47 -> {
                val builder = StringBuilder()
                var next = stream.read()
                while (!isWhitespaceOrEof(next) && !isDelimiter(next)) {
                    builder.append(next.toChar())
                    next = stream.read()
                }
                // A delimiter that ends a name is pushed back so the next call reads it as its own
                // token. Whitespace after the name is consumed.
                if (isDelimiter(next)) {
                    stream.unread(next)
                }
                val name = LiteralName()
                name.name = builder.toString()
                name
            }
            in 48..57 -> {
                val builder = StringBuilder()
                builder.append(read.toChar())
                var next = stream.read()
                // A number is made of digits and '.' only. The character that ends it is pushed
                // back.
                while (!isWhitespaceOrEof(next)) {
                    val c = next.toChar()
                    if (!Character.isDigit(c) && next != 46) {
                        break
                    }
                    builder.append(c)
                    next = stream.read()
                }
                stream.unread(next)
                val text = builder.toString()
                try {
                    // A number containing a '.' becomes a Double; otherwise it becomes an Int. A
                    // text such as "1.2.3" fails as IOException.
                    if (text.indexOf('.') >= 0) text.toDouble() else text.toInt()
                } catch (e: NumberFormatException) {
                    throw IOException("Invalid number '" + text + "'", e)
                }
            }
            else -> {
                val builder = StringBuilder()
                builder.append(read.toChar())
                var next = stream.read()
                // Any other character starts an operator such as endcmap. The operator stops at
                // whitespace, a delimiter or a digit.
                while (!isWhitespaceOrEof(next) && !isDelimiter(next) && !Character.isDigit(next)) {
                    builder.append(next.toChar())
                    next = stream.read()
                }
                if (isDelimiter(next) || Character.isDigit(next)) {
                    stream.unread(next)
                }
                val operator = Operator()
                operator.name = builder.toString()
                operator
            }
        }
    }

    fun print(c: Char) {
        val writer = target as CharBufferWriter
        // Capacity is ensured before the write at index size, which then grows by one.
        writer.ensureAdditionalCapacity(writer.size, 1)
        (writer.array as CharArray)[writer.size++] = c
    }

    @Synchronized
    fun recycle(resource: Resource<*>, forceNextFrame: Boolean) {
        // state marks a recycle already in progress. A nested call, or one forced to the next
        // frame, is posted to the handler as message 1 instead of recycling inside another
        // recycle.
        if (!state && !forceNextFrame) {
            state = true
            resource.recycle()
            state = false
        } else {
            (target as Handler).obtainMessage(1, resource).sendToTarget()
        }
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        // state guards against re-entry while the panel close is being reported.
        if (state) {
            return
        }
        state = true
        val actionBar = target as ToolbarActionBar
        actionBar.a.a()
        actionBar.b.onPanelClosed(108, menu)
        state = false
    }

    fun addMappingRange(cmap: CMap, startCode: ByteArray, count: Int, tokenBytes: ByteArray) {
        // Both startCode and tokenBytes are advanced in place, so callers see them moved past the
        // range afterwards.
        for (i in 0 until count) {
            cmap.addCharMapping(
                String(tokenBytes, if (tokenBytes.size == 1) CMapCharsets.SINGLE_BYTE else CMapCharsets.MULTI_BYTE),
                startCode,
            )
            // With state true, the loop stops once the last destination byte would pass 0xFF
            // instead of carrying into the byte before it. startCode itself always carries.
            if (!increment(tokenBytes.size - 1, state, tokenBytes)) {
                break
            }
            increment(startCode.size - 1, false, startCode)
        }
    }

    fun build(): FlagSet {
        Preconditions.checkState(!state)
        state = true
        // build sets state, so any later add or build fails the state check.
        return FlagSet(target as SparseBooleanArray)
    }

    @Suppress("UNCHECKED_CAST")
    fun createMonitorListener(callback: CameraCaptureSession.CaptureCallback): CameraCaptureSession.CaptureCallback {
        var result = callback
        // When monitoring is off, the callback is returned unchanged and nothing is tracked.
        if (state) {
            val listener = RequestCompleteListener(2)
            val tasks = target as MutableList<Any?>
            val future = listener.startFuture as CompleterFuture
            // The request's future joins the shared list that cancelPendingRequests and
            // requestsProcessedFuture read.
            tasks.add(future)
            Log.d("RequestMonitor", "RequestListener " + listener + " monitoring " + this)
            val onDone = RequestDoneAction(this, listener, future)
            val executor = D1_2.m()
            future.delegate.addListener(onDone, executor)
            val callbacks = Arrays.asList<CameraCaptureSession.CaptureCallback>(listener, callback)
            result = ComboCaptureCallback(callbacks)
        }
        return result
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        (target as ToolbarActionBar).b.onMenuOpened(108, menu)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun requestsProcessedFuture(): ListenableFuture<*> {
        val tasks = target as List<ListenableFuture<*>>
        // With no tracked requests, an already-complete null result is returned.
        if (tasks.isEmpty()) {
            return ImmediateFuture.NULL_RESULT
        }
        // The list is copied, so requests added later are not part of this future.
        val all = Futures.successfulAsList(ArrayList(tasks))
        val toNull = VoidResultFunction(2)
        val executor = D1_2.m()
        return Futures.nonCancellationPropagating(Futures.transformAsync(all, AsyncTransform(4, toNull), executor))
    }

    fun isRtl(sequence: CharSequence?, count: Int): Boolean {
        // count must be between 0 and the length of the sequence.
        if (sequence == null || count < 0 || sequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        // Without an algorithm, the fallback direction held in state is returned.
        if ((target as TextDirectionAlgorithm?) == null) {
            return currentState()
        }
        // 0 = right-to-left, 1 = left-to-right, 2 = not known yet
        var result = 2
        var i = 0
        while (i < count && result == 2) {
            val directionality = Character.getDirectionality(sequence[i])
            // The first strong character decides the direction. Directionality values 0, 14 and 15
            // are the left-to-right classes; 1, 2, 16 and 17 are the right-to-left classes.
            result = when (directionality.toInt()) {
                0, 14, 15 -> 1
                1, 2, 16, 17 -> 0
                else -> 2
            }
            i++
        }
        // A right-to-left result gives true and a left-to-right result gives false. If no strong
        // character appears within count, the fallback in state is returned.
        if (result != 0) {
            if (result != 1) {
                return currentState()
            }
            return false
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun parse(input: FilterInputStream): CMap {
        val stream = PushbackInputStream(input)
        val cmap = CMap()
        var previous: Any? = null
        while (true) {
            // End of input ends parsing just as endcmap does, returning whatever was collected.
            val token = parseNextToken(stream) ?: return cmap
            if (token is Operator) {
                val op = token.name
                if (op == "endcmap") {
                    return cmap
                }
                // An operator takes its operand from the token just before it. For example, the
                // count before begincodespacerange sets how many entries are read.
                if (previous != null) {
                    val isUseCMap = op == "usecmap"
                    val cidRanges = cmap.cidRanges
                    val codespaceRanges = cmap.codespaceRanges
                    val cidMappings = cmap.cidMappings
                    if (isUseCMap && previous is LiteralName) {
                        // A usecmap name loads that CMap recursively and merges its codespaces,
                        // mappings and ranges into this one.
                        val used = openCMapResource(previous.name).use { parse(it) }
                        for (range in used.codespaceRanges as ArrayList<CodespaceRange>) {
                            codespaceRanges.add(range)
                            // The code-length bounds are widened for every codespace range,
                            // including ranges merged from a used CMap.
                            cmap.maxCodeLength = Math.max(cmap.maxCodeLength, range.codeLength)
                            cmap.minCodeLength = Math.min(cmap.minCodeLength, range.codeLength)
                        }
                        cmap.charMappings.putAll(used.charMappings)
                        cidMappings.putAll(used.cidMappings)
                        cidRanges.addAll(used.cidRanges)
                    } else if (previous is Number) {
                        val isCodespaceRange = op == "begincodespacerange"
                        var i = 0
                        if (isCodespaceRange) {
                            val number = previous
                            while (i < number.toInt()) {
                                val start = parseNextToken(stream)
                                if (start is Operator) {
                                    // An operator before the count runs out must be the block's
                                    // own end operator; any other operator aborts with
                                    // IOException.
                                    checkExpectedOperator(start, "endcodespacerange", "codespacerange")
                                    break
                                }
                                if (start !is ByteArray) {
                                    throw IOException("start range missing")
                                }
                                val end = parseNextToken(stream) as ByteArray?
                                try {
                                    val range = CodespaceRange(start, end)
                                    codespaceRanges.add(range)
                                    cmap.maxCodeLength = Math.max(cmap.maxCodeLength, range.codeLength)
                                    cmap.minCodeLength = Math.min(cmap.minCodeLength, range.codeLength)
                                    i++
                                } catch (e: IllegalArgumentException) {
                                    throw IOException(e)
                                }
                            }
                        } else if (op == "beginbfchar") {
                            val number = previous
                            while (i < number.toInt()) {
                                val code = parseNextToken(stream)
                                if (code is Operator) {
                                    checkExpectedOperator(code, "endbfchar", "bfchar")
                                    break
                                }
                                if (code !is ByteArray) {
                                    throw IOException("input code missing")
                                }
                                val value = parseNextToken(stream)
                                if (value is ByteArray) {
                                    cmap.addCharMapping(
                                        String(value, if (value.size == 1) CMapCharsets.SINGLE_BYTE else CMapCharsets.MULTI_BYTE),
                                        code,
                                    )
                                } else {
                                    if (value !is LiteralName) {
                                        throw IOException(
                                            "Error parsing CMap beginbfchar, expected{COSString or COSName} and not " + value
                                        )
                                    }
                                    cmap.addCharMapping(value.name, code)
                                }
                                i++
                            }
                        } else if (op == "beginbfrange") {
                            val number = previous
                            for (j in 0 until number.toInt()) {
                                val start = parseNextToken(stream)
                                if (start is Operator) {
                                    checkExpectedOperator(start, "endbfrange", "bfrange")
                                    break
                                }
                                if (start !is ByteArray) {
                                    throw IOException("start code missing")
                                }
                                val end = parseNextToken(stream)
                                if (end is Operator) {
                                    checkExpectedOperator(end, "endbfrange", "bfrange")
                                    break
                                }
                                if (end !is ByteArray) {
                                    throw IOException("end code missing")
                                }
                                val startValue = CMap.toInt(start.size, start)
                                val endValue = CMap.toInt(end.size, end)
                                // A reversed range stops reading this bfrange block at once; later
                                // entries in it are not consumed here.
                                if (endValue < startValue) {
                                    break
                                }
                                val destination = parseNextToken(stream)
                                if (destination is List<*>) {
                                    // Each list entry is mapped to the next source code in turn.
                                    // start is incremented in place, so it no longer holds the
                                    // original start code after the loop.
                                    if (!destination.isEmpty() && destination.size >= endValue - startValue) {
                                        for (bytes in destination as List<ByteArray>) {
                                            cmap.addCharMapping(
                                                String(bytes, if (bytes.size == 1) CMapCharsets.SINGLE_BYTE else CMapCharsets.MULTI_BYTE),
                                                start,
                                            )
                                            increment(start.size - 1, false, start)
                                        }
                                    }
                                } else if (destination is ByteArray) {
                                    if (destination.size > 0) {
                                        // A full two-byte range starting at <0000> is mapped one high byte at a time
                                        if (destination.size == 2 && startValue == 0 && endValue == 65535 &&
                                            destination[0].toInt() == 0 && destination[1].toInt() == 0
                                        ) {
                                            // The range is split into 256 blocks of 256 codes,
                                            // [k,00]..[k,FF], each mapped to a destination
                                            // starting at [k,00]. No block needs a carry past the
                                            // low destination byte, so a strict increment never
                                            // stops one early.
                                            for (k in 0 until 256) {
                                                start[0] = k.toByte()
                                                val high = start[0]
                                                start[1] = 0
                                                destination[0] = high
                                                destination[1] = 0
                                                addMappingRange(cmap, start, 256, destination)
                                            }
                                        } else {
                                            // Example: start <20>, end <22> and destination <0041>
                                            // map codes 20, 21 and 22 to destinations 0041, 0042
                                            // and 0043.
                                            addMappingRange(cmap, start, endValue - startValue + 1, destination)
                                        }
                                    }
                                }
                            }
                        } else if (op == "begincidchar") {
                            val number = previous
                            while (i < number.toInt()) {
                                val code = parseNextToken(stream)
                                if (code is Operator) {
                                    checkExpectedOperator(code, "endcidchar", "cidchar")
                                    break
                                }
                                if (code !is ByteArray) {
                                    throw IOException("start code missing")
                                }
                                val cid = parseNextToken(stream) as Int
                                // toInt reads at most two bytes of the code.
                                cidMappings.put(toInt(code), cid)
                                i++
                            }
                        } else if (op == "begincidrange" && previous is Int) {
                            // Unlike the other blocks, whose counts accept any Number, a CID range
                            // block is read only when its count is an Int.
                            val rangeCount: Int = previous
                            for (j in 0 until rangeCount) {
                                val start = parseNextToken(stream)
                                if (start is Operator) {
                                    checkExpectedOperator(start, "endcidrange", "cidrange")
                                    break
                                }
                                if (start !is ByteArray) {
                                    throw IOException("start range missing")
                                }
                                val startCode = toInt(start)
                                val end = parseNextToken(stream) as ByteArray
                                val endCode = toInt(end)
                                val cid = parseNextToken(stream) as Int
                                var cidValue: Int = cid
                                // Codes of at most two bytes are kept as char ranges; a range of
                                // one code becomes a single mapping. Longer codes are expanded one
                                // code at a time below.
                                if (start.size <= 2 && end.size <= 2) {
                                    if (endCode == startCode) {
                                        cidMappings.put(startCode, cid)
                                    } else {
                                        val startChar = startCode.toChar()
                                        val endChar = endCode.toChar()
                                        val last: CidRange?
                                        if (!cidRanges.isEmpty()) {
                                            last = cidRanges[cidRanges.size - 1] as CidRange
                                        } else {
                                            last = null
                                        }
                                        if (last != null) {
                                            val lastEnd = last.to
                                            // Extend the previous range when this one directly continues it
                                            if (startChar.code == lastEnd.code + 1 &&
                                                cidValue == last.cid + lastEnd.code - last.from.code + 1
                                            ) {
                                                // Example: the last range covers 0x20..0x7E from CID
                                                // 1, so it spans 95 codes. A new range starting at
                                                // 0x7F continues it only if its CID is 1 + 126 - 32
                                                // + 1 = 96; in that case only the end of the
                                                // existing range moves.
                                                last.to = endChar
                                                continue
                                            }
                                        }
                                        cidRanges.add(CidRange(startChar, endChar, cidValue))
                                    }
                                } else {
                                    // endCid is the CID of the last code. Example: start 0x10, end
                                    // 0x13, CID 100 gives endCid 103, so four mappings are added
                                    // while start is advanced in place.
                                    val endCid = endCode + cidValue - startCode
                                    while (cidValue <= endCid) {
                                        cidMappings.put(toInt(start), cidValue)
                                        increment(start.size - 1, false, start)
                                        cidValue++
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (token is LiteralName) {
                val name = token.name
                // WMode, CMapVersion, CMapType and Supplement values are read but not stored
                if ("WMode" == name) {
                    parseNextToken(stream)
                } else if ("CMapName" == name) {
                    val value = parseNextToken(stream)
                    if (value is LiteralName) {
                        cmap.name = value.name
                    }
                } else if ("CMapVersion" == name) {
                    parseNextToken(stream)
                } else if ("CMapType" == name) {
                    parseNextToken(stream)
                } else if ("Registry" == name) {
                    val value = parseNextToken(stream)
                    if (value is String) {
                        cmap.registry = value
                    }
                } else if ("Ordering" == name) {
                    val value = parseNextToken(stream)
                    if (value is String) {
                        cmap.ordering = value
                    }
                } else if ("Supplement" == name) {
                    parseNextToken(stream)
                }
            }
            // Every token becomes the operand candidate for the next operator, including tokens
            // that are ignored.
            previous = token
        }
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat,
        initialPadding: ViewUtils.RelativePadding,
    ): WindowInsetsCompat {
        val impl = insets.impl
        val systemBarInsets = impl.getInsets(7)
        val gestureInsets = impl.getInsets(32)
        val top = systemBarInsets.top
        val behavior = target as BottomSheetBehavior<*>
        behavior.y = top
        val isRtl = ViewUtils.isLayoutRtl(view)
        var paddingBottom = view.paddingBottom
        var paddingLeft = view.paddingLeft
        var paddingRight = view.paddingRight
        if (behavior.o) {
            val bottomInset = insets.getSystemWindowInsetBottom()
            behavior.x = bottomInset
            paddingBottom = bottomInset + initialPadding.bottom
        }
        val left = systemBarInsets.left
        if (behavior.p) {
            // Padding is built from the initial padding plus the insets, so repeated inset
            // dispatches do not add up. Start and end map to left and right according to layout
            // direction.
            paddingLeft = (if (isRtl) initialPadding.end else initialPadding.start) + left
        }
        val right = systemBarInsets.right
        if (behavior.q) {
            paddingRight = (if (isRtl) initialPadding.start else initialPadding.end) + right
        }
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        var changed = false
        // Margins are set only when they differ, so layoutParams are reassigned, and a new layout
        // requested, only on a real change.
        if (behavior.s && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left
            changed = true
        }
        if (behavior.v && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right
            changed = true
        }
        if (behavior.w) {
            val topInset = systemBarInsets.top
            if (layoutParams.topMargin != topInset) {
                layoutParams.topMargin = topInset
                changed = true
            }
        }
        if (changed) {
            view.layoutParams = layoutParams
        }
        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)
        // The bottom gesture inset is recorded only when state is set.
        val handleGestureInsets = state
        if (handleGestureInsets) {
            behavior.m = gestureInsets.bottom
        }
        if (!behavior.o && !handleGestureInsets) {
            return insets
        }
        behavior.V()
        return insets
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun checkExpectedOperator(operator: Operator, expectedName: String, rangeName: String) {
            if (operator.name != expectedName) {
                throw IOException("Error : ~" + rangeName + " contains an unexpected operator : " + operator.name)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openCMapResource(name: String): BufferedInputStream {
            // When the a_2 loader is set it is used. Otherwise the CMap is read from the
            // classpath, and a missing resource throws IOException.
            if (android.support.v4.media.session.a_2.a != null) {
                return BufferedInputStream(
                    android.support.v4.media.session.a_2.t("com/tom_roush/fontbox/resources/cmap/" + name)
                )
            }
            val resourceAsStream = RenmeDexGuide::class.java.getResourceAsStream(
                "/com/tom_roush/fontbox/resources/cmap/" + name
            ) ?: throw IOException("Error: Could not find referenced cmap stream " + name)
            return BufferedInputStream(resourceAsStream)
        }

    }
}
