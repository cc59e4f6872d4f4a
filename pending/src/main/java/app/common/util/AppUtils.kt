@file:JvmName("AppUtils")

package app.common.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.compose.ui.platform.l0_2
import androidx.core.view.descendants
import androidx.lifecycle.o0_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.chart.SummaryData
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import app.codec.hex.StringChecks
import app.common2.DateTimeHelper as CommonDateTimeHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.editor.keys.MultiKeyListener
import app.ui.TouchDispatcher
import app.notebook.filter.TextWatcherAdapter
import richeditor.view.EditorHost
import richeditor.view.RichFocusChangeListener
import cloud.alvania.MultiCallback
import host.ViewModelHost
import lambdas.FactoryProducer
import trace.TraceLogger
import okio.ByteString.Companion.toByteString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

fun describePublicKey(keyType: String, Q: Uh.q_2, parameters: Sh.d_2): String {
    val buf = StringBuffer()
    val nl: String = org.bouncycastle.util.g.a

    buf.append(keyType).append(" Public Key [")
        .append(computeKeyFingerprint(Q, parameters))
        .append("]").append(nl)
        .append("            X: ")

    // 确保点已规范化后再读取坐标
    Q.b()
    // BigInteger.toString(16) drops leading zeros, so coordinates vary in length. Example: 0x0a
    // prints as "a".
    buf.append(Q.b.w().toString(16)).append(nl)
        .append("            Y: ").append(Q.e().w().toString(16))
        .append(nl)

    return buf.toString()
}

@Throws(IOException::class)
fun exportBitmapToCache(bitmap: Bitmap?): File {
    TraceLogger.trace(Thread.currentThread().name, ":getCacheDir", "exportFile")

    val context = LockTimeApplication.appContext!!
    val cacheDir = File(context.cacheDir, "bmpShareDir")
    ensureDirectory(cacheDir)

    val filename = "diary_share_" + System.currentTimeMillis() + ".png"
    val file = File(cacheDir, filename)

    val fileOutputStream = FileOutputStream(file)
    // PNG is lossless, so the quality value 100 has no effect.
    bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
    fileOutputStream.flush()
    fileOutputStream.close()

    return file
}

/**
 * 根据当前主题是否为深色模式返回对应颜色
 */

fun getThemeTextColor(inContext: android.content.Context): Int {
    val textColorDark = try {
        val currentTheme = ThemeTransitionManager.instance.currentTheme
        if (currentTheme is ThemeColors) currentTheme.isDarkMode else ThemeManager.getCurrentTheme().isDarkMode
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
    return inContext.getColor(if (textColorDark) 2131099873 else 2131099872)
}

inline fun LPEditText.bindEditTextState(
    supporter: EditorHost,
    bindListener: Boolean
) {
    // 获取编辑框样式状态
    val editStateModel = supporter.stateModel

    val infoGetter = supporter.infoGetter

    // Without infoGetter, the current inputType is kept. Multi-line input applies only when it is
    // enabled.
    if (infoGetter != null) {
        if (infoGetter.isEnabled) {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        } else {
            inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    isCursorVisible = true
    background = null

    // 设置LPEditText样式
    hint = editStateModel.hint
    gravity = editStateModel.gravity
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, editStateModel.textSize)
    var textColor = Color.BLACK
    val textColorValue = editStateModel.textColor
    if (!textColorValue.isNullOrEmpty()) {
        // The colour is accepted with or without a leading '#'. A value that fails to parse leaves
        // the text black.
        val colorStr = if (textColorValue.startsWith("#")) textColorValue else "#$textColorValue"
        try {
            textColor = Color.parseColor(colorStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    setTextColor(textColor)
    setHintTextColor(editStateModel.hintColor)
    setLineSpacing(
        editStateModel.lineSpacingExtra,
        editStateModel.lineSpacingFactor
    )

    letterSpacing = editStateModel.letterSpacing

    // 绑定事件监听器
    setOnTouchListener(TouchDispatcher(1, supporter))
    setOnLPEditTextCallBack(MultiCallback(16, supporter))
    onFocusChangeListener = RichFocusChangeListener(5, supporter)
    if (bindListener) {
        setOnKeyListener(MultiKeyListener(1, supporter))
    }
    addTextChangedListener(TextWatcherAdapter(12, supporter))
}


inline fun applyStatusBarPadding(holder: ViewGroup) {
    if (holder is RelativeLayout) {
        throw UnsupportedOperationException("Unsupported set statusPadding for RelativeLayout")
    }

    val statusBarHeight: Int
    val context = holder.context
    if (context != null) {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // On a density of 3, the 24 dp fallback is 72 px.
        statusBarHeight = if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            // 兜底方案：使用 TypedValue 计算
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
    } else {
        statusBarHeight = 0
    }
    // Only a fixed positive height grows. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left as they
    // are.
    holder.layoutParams?.let { params ->
        if (params.height > 0) params.height = params.height + statusBarHeight
    }
    // Padding is added only while paddingTop is below the bar height. A holder with no context
    // adds nothing.
    if (holder.paddingTop >= statusBarHeight) return
    holder.setPadding(
        holder.paddingLeft, holder.paddingTop + statusBarHeight,
        holder.paddingRight, holder.paddingBottom
    )
}


/**
 * 计算输入文本的SHA-1哈希值（支持空值和异常处理）
 *
 */
fun sha1Hex(input: String?): String? {
    return try {
        if (StringChecks.isNullOrEmpty(input)) return null

        val digest = MessageDigest.getInstance("SHA-1")
        digest.update(input!!.toByteArray(Charsets.UTF_8))
        val digestBytes = digest.digest()

        // 将字节数组转换为十六进制字符串
        val hexString = StringBuilder()
        for (b in digestBytes) {
            // For a Byte, %02x prints the unsigned value. The result is always 40 lowercase hex
            // characters. Null or empty input, or any exception, returns null.
            hexString.append(String.format("%02x", b))
        }
        return hexString.toString()
    } catch (e: Exception) {
        null
    }
}

/**
 * Each range is keyed by its earliest day and only grows backward: a new day joins a range that
 * starts exactly one day later. With diaries ordered 3rd, 2nd, 1st of a month, this builds one
 * range, 1st to 3rd.
 */
fun buildDiaryStats(diaryList: List<Diary>): SummaryData {
    // Taken from whichever diary is first in the list, so its meaning depends on how the caller
    // ordered diaryList. An empty list uses the current time.
    val firstDiaryTime =
        (if (diaryList.isEmpty()) System.currentTimeMillis() else diaryList.first().suitShowTime)
    var totalWords = 0L
    // 最长连续记录的起止日期
    var longestRange = Pair(0L, 0L)
    val today = CommonDateTimeHelper.startOfToday()
    val dayMap = LinkedHashMap<Long, MutableList<Diary>>()
    val dayRangeMap = LinkedHashMap<Long, Pair<Long, Long>>()
    var normalCount = 0
    var collectCount = 0
    if (diaryList.size > 0) {
        diaryList.forEachIndexed { _, diary ->
            if (diary.status == 1) {
                normalCount++
                val textNum = diary.textNum.toLong()
                // 溢出时取极值
                totalWords = try {
                    Math.addExact(totalWords, textNum)
                } catch (e: ArithmeticException) {
                    if (textNum > 0L) Long.MAX_VALUE else Long.MIN_VALUE
                }
                try {
                    val names = diary.picNames
                    // Counts comma-separated names. An empty string counts 0, "a,b" counts 2, and
                    // "a," also counts 2 because split keeps the trailing empty item. Any
                    // exception leaves the count unchanged.
                    collectCount += (if (names.isEmpty()) emptyList() else names.split(",")).size
                } catch (e: Exception) {
                }

                val dayTime = CommonDateTimeHelper.dayStartMillis(diary.suitShowTime)
                val dayDiaries = dayMap[dayTime]
                if (dayDiaries != null) {
                    dayDiaries.add(diary)
                } else {
                    val newList = ArrayList<Diary>()
                    newList.add(diary)
                    dayMap[dayTime] = newList
                }

                val dayTimeEnd = CommonDateTimeHelper.dayStartMillis(diary.suitShowTime) + 86400000L
                // Only the first diary of a day can open or extend a range. Later diaries on the
                // same day are already covered.
                if (!dayRangeMap.containsKey(dayTime)) {
                    val range = dayRangeMap[dayTimeEnd]
                    if (range != null) {
                        dayRangeMap.remove(dayTimeEnd)
                        dayRangeMap[dayTime] = Pair(dayTime, range.second)
                        if (range.second - dayTime > longestRange.second - longestRange.first) {
                            longestRange = Pair(dayTime, range.second)
                        }
                    } else {
                        dayRangeMap[dayTime] = Pair(dayTime, dayTime)
                        if (0L > longestRange.second - longestRange.first) {
                            longestRange = Pair(dayTime, dayTime)
                        }
                    }
                }
            }
        }
    }

    // 当前连续天数：从今天或昨天开始往前数
    val yesterday = today - 86400000L
    var streakDay = today
    var currentStreak = 0
    run {
        // The streak still counts when today is empty but yesterday has a diary. It then walks
        // back one day at a time until it meets a day with no diary of status 1.
        if (dayMap[today].isNullOrEmpty()) {
            if (dayMap[yesterday].isNullOrEmpty()) {
                return@run
            }
            streakDay = yesterday
        }
        while (true) {
            val diaries = dayMap[streakDay]
            if (diaries.isNullOrEmpty()) {
                break
            }
            currentStreak++
            streakDay -= 86400000L
        }
    }

    // The span is inclusive. Example: a range from the 1st to the 3rd is 2 * 86400000 ms, which
    // gives 2 + 1 = 3 days. A zero span, meaning only single-day ranges, falls back to the current
    // streak.
    val longestStreak = if (longestRange.second - longestRange.first <= 0L) {
        currentStreak
    } else {
        ((longestRange.second - longestRange.first) / 86400000L + 1L).toInt()
    }
    val activeDays = dayMap.size

    // 最近 7 天每天是否有记录
    val weekMap = LinkedHashMap<Int, Boolean>()
    val weekToday = CommonDateTimeHelper.startOfToday()
    for (daysLeft in 7 downTo 1) {
        val daysAgo = 7 - daysLeft
        // Key 7 is today and key 1 is six days ago, inserted in that order. The largest offset, 6
        // * 86400000 = 518,400,000, still fits in an Int.
        val diaries: Collection<Diary>? = dayMap[weekToday - daysAgo * 86400000]
        weekMap[7 - daysAgo] = !diaries.isNullOrEmpty()
    }

    return SummaryData(
        normalCount,
        firstDiaryTime,
        totalWords,
        activeDays,
        currentStreak,
        longestStreak,
        dayMap,
        weekMap,
        diaryList,
        collectCount
    )
}


fun File.computeFileDigest(): String {
    return rg.q_2(rg.e_2()).use { hashingSink ->
        c5.a_2.g(c5.a_2.F(this)).use { source ->
            source.s(hashingSink)
            hashingSink.a!!.digest().toByteString().hex()
        }
    }
}

fun View.disposeComposeViews() {
    // The iterator is lazy: descendants are produced only as the loop consumes them.
    val viewIterator = collectFlowToList<View> {
        yield(this@disposeComposeViews)
        if (this@disposeComposeViews is ViewGroup) {
            yieldAll(this@disposeComposeViews.descendants)
        }
    }
    while (viewIterator.hasNext()) {
        val listeners = viewIterator.next().getOrCreateViewTag().a
        for (index in listeners.lastIndex downTo 0) {
            // Every entry must be an l0_2, or the cast throws ClassCastException. Entries are
            // taken from last to first.
            val composeView = (listeners[index] as l0_2).a
            composeView.disposeComposition()
        }
    }
}

fun checkArgument(errorMessage: String, value: Boolean) {
    if (!value) {
        throw IllegalStateException(errorMessage)
    }
}


fun createFlowWrapper(owner: ViewModelHost, viewModelClass: kotlin.jvm.internal.c_2, storeProducer: Function0<Any?>): eb.q_2 {
    val factoryProducer = FactoryProducer(23, owner)
    return eb.q_2(viewModelClass, storeProducer, factoryProducer, o0_2.a)
}

public fun logDebug(t: String, message: String, arg: Any?) {
    // The 9-character prefix counts toward the 23-character tag limit that some Android releases
    // enforce in isLoggable.
    val tag = "TRuntime.$t"

    if (Log.isLoggable(tag, Log.DEBUG)) {
        Log.d(tag, String.format(message, arg))
    }
}


public fun logError(t: Exception?, error: String, description: String) {
    val tag = "TRuntime.$error"
    if (Log.isLoggable(tag, Log.ERROR)) {
        Log.e(tag, description, t)
    }
}

/**
 * With no drawable, an empty RectF is returned. The result is in the parent's coordinates because
 * image.left and image.top are added.
 */
fun getImageContentRect(image: ImageView): RectF {
    val drawable = image.drawable ?: return RectF()

    // 获取 View 和 Drawable 的尺寸
    val viewWidth = image.width.toFloat()
    val viewHeight = image.height.toFloat()
    val drawableWidth = drawable.intrinsicWidth.toFloat()
    val drawableHeight = drawable.intrinsicHeight.toFloat()

    // 计算缩放比例
    val scale = minOf(viewWidth / drawableWidth, viewHeight / drawableHeight)

    // 计算实际绘制的尺寸
    val actualWidth = drawableWidth * scale
    val actualHeight = drawableHeight * scale

    // 居中对齐的偏移量
    val left = image.left + (viewWidth - actualWidth) / 2
    val top = image.top + (viewHeight - actualHeight) / 2
    val right = left + actualWidth

    // Trims 2/35 of the fitted width from the left and keeps the top 132/142 of the fitted height.
    // Example: a 1000x500 view with a 200x200 drawable gives scale 2.5 and a 500x500 image at left
    // offset 250. The trim is then about 28.6 px, and the kept height is about 464.8 px.
    val cutWidth = actualWidth * (2f / 35)
    return RectF(left + cutWidth, top, right, top + actualHeight * 132 / 142)
}

fun computeKeyFingerprint(Q: Uh.q_2, parameters: Sh.d_2): String {
    val curve = parameters.a
    val hexChars: CharArray = org.bouncycastle.util.c_2.a
    val encoded: ByteArray = Q.h(false)

    if (curve != null) {
        val input = org.bouncycastle.util.c_2.g(
            encoded,
            curve.b.f(),
            curve.c.f(),
            parameters.c.h(false)
        )
        if (160 % 8 != 0) {
            throw IllegalArgumentException("bitLength must be a multiple of 8")
        }
        val dig = zh.k_2(256)
        dig.c(input, 0, input.size)
        // Only the first 20 bytes of the digest are kept. They print as 20 hex pairs joined by
        // colons, 59 characters in all.
        val length = 160 / 8
        val res = ByteArray(length)
        dig.m(res, 0, length)

        val fing = StringBuffer()
        for (i in res.indices) {
            if (i > 0) {
                fing.append(":")
            }
            // toInt() sign-extends negative bytes, so the mask keeps just the nibble. Example:
            // byte 0xAB gives 0xA here and 0xB below.
            fing.append(hexChars[(res[i].toInt() ushr 4) and 0x0f])
            fing.append(hexChars[(res[i].toInt() and 0x0f)])
        }
        return fing.toString()
    }

    if (160 % 8 != 0) {
        throw IllegalArgumentException("bitLength must be a multiple of 8")
    }
    val dig = zh.k_2(256)
    dig.c(encoded, 0, encoded.size)
    val length = 160 / 8
    val res = ByteArray(length)
    dig.m(res, 0, length)

    val fing = StringBuffer()
    for (i in res.indices) {
        if (i > 0) {
            fing.append(":")
        }
        fing.append(hexChars[(res[i].toInt() ushr 4) and 0x0f])
        fing.append(hexChars[(res[i].toInt() and 0x0f)])
    }

    return fing.toString()
}

inline fun createEditText(context: Context, supporter: EditorHost): LPEditText {
    val lpEditText = LPEditText(context)
    lpEditText.layoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lpEditText.bindEditTextState(supporter, true)
    return lpEditText
}

inline fun createGradientColors(
    startColor: Int,
    endColor: Int,
    steps: Int
): List<Int> {
    val sr = listOf(Color.red(startColor), Color.green(startColor), Color.blue(startColor))
    val er = listOf(Color.red(endColor), Color.green(endColor), Color.blue(endColor))

    // Returning early avoids dividing by steps - 1 = 0. A steps value of 0 or less yields an empty
    // list.
    if (steps == 1) return listOf(endColor)

    val result = mutableListOf<Int>()
    // The first colour is the start colour and the last is the end colour. Alpha is dropped
    // because Color.rgb is opaque. Example: 3 steps from black to white give red values 0, 127
    // (from 127.5 truncated) and 255.
    repeat(steps) { step ->
        val fraction = step / (steps - 1).toFloat()
        val color = Color.rgb(
            (sr[0] + fraction * (er[0] - sr[0])).toInt(),
            (sr[1] + fraction * (er[1] - sr[1])).toInt(),
            (sr[2] + fraction * (er[2] - sr[2])).toInt()
        )
        result.add(color)
    }
    return result
}


/**
 * Tables are consulted in a fixed order, and the first match wins. Ah.c_2 is checked last here but
 * first in getCurveByOid.
 */
fun lookupCurveName(objectId: Ug.q_2): String? {
    var curveName = uh.f.c.get(objectId) as String?
    if (curveName == null) {
        curveName = nh.d_2.c.get(objectId) as String?
    }
    if (curveName == null) {
        curveName = ih.a_2.b.get(objectId) as String?
    }
    if (curveName == null) {
        curveName = oh.a_2.c.get(objectId) as String?
    }
    if (curveName == null) {
        curveName = Vg.a_2.c.get(objectId) as String?
    }
    if (curveName == null) {
        curveName = ah.b_2.d(objectId)
    }
    if (curveName == null) {
        curveName = ch.a_2.c.get(objectId) as String?
    }
    if (curveName == null) {
        return Ah.c_2.d.get(objectId) as String?
    }

    return curveName
}

fun toKeyParameters(configuration: Lh.a_2, asymmetricKeyParameter: Sh.d_2): Dh.l_2 =
    if (asymmetricKeyParameter is Sh.b_2) {
        getOidByName(asymmetricKeyParameter.f)
        Dh.m_2(
            asymmetricKeyParameter.a,
            asymmetricKeyParameter.c,
            asymmetricKeyParameter.d,
            asymmetricKeyParameter.e,
            asymmetricKeyParameter.b
        )
    } else {
        Dh.l_2(
            asymmetricKeyParameter.a,
            asymmetricKeyParameter.c,
            asymmetricKeyParameter.d,
            asymmetricKeyParameter.e,
            asymmetricKeyParameter.b
        )
    }


fun getCurveByOid(source: Ug.q_2): uh.h_2? {
    var curveHolder: uh.h_2? = (Ah.c_2.c.get(source) as uh.i_2?)?.d()
    if (curveHolder == null) {
        curveHolder = (uh.f.b.get(source) as uh.i_2?)?.d()
        if (curveHolder == null) {
            curveHolder = (nh.d_2.b.get(source) as uh.i_2?)?.d()
        }
        if (curveHolder == null) {
            curveHolder = (oh.a_2.b.get(source) as uh.i_2?)?.d()
        }
        if (curveHolder == null) {
            curveHolder = (Vg.a_2.b.get(source) as uh.i_2?)?.d()
        }
        if (curveHolder == null) {
            curveHolder = (ah.b_2.b.get(source) as uh.i_2?)?.d()
        }
        if (curveHolder == null) {
            val curveByOid = ch.a_2.b.get(source) as uh.i_2? ?: return null
            return curveByOid.d()
        }
    }
    return curveHolder
}

fun getOidByName(name: String?): Ug.q_2? {
    var oid: Ug.q_2? = null
    var q = name
    if (q != null && q.length >= 1) {
        // Text after the first space is used only when the space is not the first character. A
        // name ending in that space leaves q empty, and q[0] then throws.
        val lIndexOf = q.indexOf(' ')
        if (lIndexOf > 0) {
            q = q.substring(lIndexOf + 1)
        }
        val firstChar = q[0]
        // Only text starting with 0, 1 or 2 is tried as a dotted identifier. A parse failure falls
        // through to the name tables.
        if (firstChar >= '0' && firstChar <= '2') {
            try {
                oid = Ug.q_2(q)
            } catch (unused: Exception) {
            }
        }
        if (oid != null) {
            return oid
        }
        oid = uh.f.a.get(org.bouncycastle.util.g.c(q)) as Ug.q_2?
        if (oid == null) {
            oid = nh.d_2.a.get(org.bouncycastle.util.g.c(q)) as Ug.q_2?
        }
        if (oid == null) {
            oid = ih.a_2.a.get(org.bouncycastle.util.g.e(q)) as Ug.q_2?
        }
        if (oid == null) {
            oid = oh.a_2.a.get(org.bouncycastle.util.g.c(q)) as Ug.q_2?
        }
        if (oid == null) {
            oid = Vg.a_2.a.get(org.bouncycastle.util.g.c(q)) as Ug.q_2?
        }
        if (oid == null) {
            oid = ah.b_2.e(q)
        }
        if (oid == null) {
            oid = ch.a_2.a.get(org.bouncycastle.util.g.c(q)) as Ug.q_2?
        }
        if (oid == null && q == "curve25519") {
            oid = Zg.a_2.a
        }
    }
    return oid
}


fun getBitLength(configuration: Lh.a_2, bigInt: BigInteger?, order: BigInteger): Int =
    if (bigInt == null) {
        // Any configuration other than a b_2 throws ClassCastException here.
        val parameters = (configuration as org.bouncycastle.jce.provider.b_2).a()
        if (parameters == null) order.bitLength() else parameters.d.bitLength()
    } else {
        bigInt.bitLength()
    }


/**
 * A view without a tag gets a new empty one stored on it, so calling this also writes to the view.
 */
inline fun View.getOrCreateViewTag(): Q1.a_2 {
    var viewTag = this.getTag(R.id.common_view_tag) as Q1.a_2?
    if (viewTag == null) {
        viewTag = Q1.a_2()
        this.setTag(R.id.common_view_tag, viewTag)
    }
    return viewTag
}


public fun androidx.appcompat.app.AppCompatActivity.setStatusBar(
    color: Int, isFontDark: Boolean?
) {
    if (color != Color.TRANSPARENT) {

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.statusBarColor = color;
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // This assignment replaces every existing systemUiVisibility flag. The light-status-bar
        // flag below is applied afterwards, so it is not cleared.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        //设置状态栏颜色
        window.statusBarColor = color;
    }


    // A null isFontDark throws NullPointerException here, after the bar colour has already been
    // changed.
    val fontDark = isFontDark!!
    val mode = if (fontDark) {
        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        // Clears only the light-status-bar bit and keeps the other flags.
        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
    window.decorView.systemUiVisibility = mode
}

/**
 * Only a ColorDrawable background is used. Any other background leaves the status bar untouched.
 */
public inline fun androidx.appcompat.app.AppCompatActivity.setStatusBarFromView(
    v: View, isFontDark: Boolean?
) {
    (v.background as? ColorDrawable)?.color?.also { setStatusBar(it, isFontDark) }
}

fun ensureDirectory(dir: File?): Boolean {

    return if (dir == null) {
        false
    } else if (dir.exists()) {
        dir.isDirectory
    } else {
        // mkdir creates only the last path segment, so missing parents give false. An existing
        // non-directory also gives false.
        dir.mkdir()
    }
}

fun createFileIfMissing(file: File) {
    try {
        if (file.exists()) {
            file.isFile
        } else if (ensureDirectory(file.parentFile)) {
            file.createNewFile()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

fun <T> collectFlowToList(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    return iterator(block)
}


fun checkNotNull(
    value: Any?, name: String
) {

    if (value == null) {
        throw IllegalStateException("$name is null")
    }
}


fun getAdaptiveTextColor(): Int {
    val currentTheme =
        (ThemeTransitionManager.instance.currentTheme as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()

    return if (androidx.core.graphics.ColorUtils.calculateLuminance(currentTheme.textColorLight) > 0.45) {
        // 亮度较高时使用深色
        Color.rgb(33, 75, 59)
    } else {
        // 否则使用白色
        Color.WHITE
    }
}


fun describePrivateKey(keyType: String, D: BigInteger, parameters: Sh.d_2): String {
    val buf = StringBuffer()
    val nl: String = org.bouncycastle.util.g.a
    val generator = parameters.c
    val sign = D.signum()
    var Q: Uh.q_2
    if (sign != 0 && !generator.l()) {
        // 固定基点梳形乘法计算公钥点
        val scalar = D.abs()
        val curve = generator.a
        val order = curve.d
        val size = if (order == null) curve.i() + 1 else order.bitLength()
        // A scalar with more bits than size would not fit in the width * columns bits the comb
        // reads, so it is rejected here.
        if (scalar.bitLength() > size) {
            throw IllegalStateException("fixed-point comb doesn't support scalars larger than the curve order")
        }
        val info = curve.m(generator, "bc_fixed_point", Pd.y_2(curve, 9, generator)) as Uh.r_2
        val lookupTable = info.b
        val width = info.c
        // columns is size divided by width, rounded up. Example: size 256 and width 5 give 52
        // columns and fullComb 260. Each column reads width bits spaced columns apart, starting at
        // top - column.
        val columns = (size + width - 1) / width
        var result = curve.j()
        val fullComb = width * columns
        val bits = r2.e_2.p(fullComb, scalar)
        val top = fullComb - 1
        for (column in 0 until columns) {
            var secretIndex = 0
            var bitIndex = top - column
            while (bitIndex >= 0) {
                val secretBit = bits[bitIndex ushr 5] ushr (bitIndex and 0x1f)
                // The upper bits of secretBit cancel out: xor with secretBit ushr 1 before the
                // shift and xor with secretBit after it add only its lowest bit. Each pass
                // therefore appends exactly one scalar bit to secretIndex.
                secretIndex = ((secretIndex xor (secretBit ushr 1)) shl 1) xor secretBit
                bitIndex -= columns
            }
            result = result.v(lookupTable.l(secretIndex))
        }
        Q = result.a(info.a)
        // The comb works on D.abs(). A negative D gets the point negated afterwards, and zero
        // never reaches this branch.
        if (sign <= 0) {
            Q = Q.n()
        }
        if (!Q.k(false, false)) {
            throw IllegalStateException("Invalid result")
        }
    } else {
        Q = generator.a.j()
    }

    val publicQ = Q.o()

    buf.append(keyType).append(" Private Key [")
        .append(computeKeyFingerprint(publicQ, parameters)).append("]").append(nl)
        .append("            X: ")

    publicQ.b()
    buf.append(publicQ.b.w().toString(16)).append(nl)
        .append("            Y: ").append(publicQ.e().w().toString(16))
        .append(nl)

    return buf.toString()
}
