/*
 * Groups app-wide helpers that are mostly independent of each other: status-bar colour and
 * padding, theme-dependent text colours, setup of rich-editor text fields, diary statistics,
 * hashing and cache-file helpers, and thin delegations to Bouncy Castle's ECUtil. Several of them
 * read shared singletons (the application context, ThemeTransitionManager and ThemeManager) rather
 * than taking them as parameters. A few call each other: createEditText builds a field and then
 * binds it with bindEditTextState, exportBitmapToCache and createFileIfMissing prepare folders
 * through ensureDirectory, setStatusBarFromView forwards to setStatusBar, and disposeComposeViews
 * walks views through the lazy iterator from collectFlowToList.
 */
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
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import androidx.core.view.descendants
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.chart.SummaryData
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import app.common2.DateTimeHelper as CommonDateTimeHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.editor.keys.MultiKeyListener
import app.ui.TouchDispatcher
import app.notebook.filter.TextWatcherAdapter
import richeditor.view.RichEditorHost
import richeditor.view.RichFocusChangeListener
import cloud.alvania.MultiCallback
import okio.ByteString.Companion.toByteString
import okio.buffer
import okio.source
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.x9.X9ECParameters
import org.bouncycastle.crypto.params.ECDomainParameters
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil
import org.bouncycastle.jcajce.provider.config.ProviderConfiguration
import org.bouncycastle.jce.spec.ECParameterSpec
import org.bouncycastle.math.ec.ECPoint

// Bouncy Castle's public ECUtil does what the first commit copied from its internals.
fun describePublicKey(keyType: String, Q: ECPoint, parameters: ECParameterSpec): String =
    ECUtil.publicKeyToString(keyType, Q, parameters)

/**
 * Writes the bitmap as a PNG into a "bmpShareDir" folder under the app cache and returns that
 * file, named with the current time in milliseconds; a null bitmap or an unset application context
 * throws.
 */
@Throws(IOException::class)
fun exportBitmapToCache(bitmap: Bitmap?): File {
    Log.i("exportFile", Thread.currentThread().name + ":getCacheDir")

    val context = LockTimeApplication.appContext!!
    val cacheDir = File(context.cacheDir, "bmpShareDir")
    ensureDirectory(cacheDir)

    val filename = "diary_share_" + System.currentTimeMillis() + ".png"
    val file = File(cacheDir, filename)

    // PNG is lossless, so the quality value of 100 has no effect, and use closes the stream even
    // when compress throws.
    FileOutputStream(file).use { fileOutputStream ->
        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        fileOutputStream.flush()
    }

    return file
}

/**
 * 根据当前主题是否为深色模式返回对应颜色
 */

fun getThemeTextColor(inContext: android.content.Context): Int {
    // Prefers the theme held by the transition manager when it is a ThemeColors and otherwise asks
    // ThemeManager; any exception is printed and treated as light mode.
    val textColorDark = try {
        val currentTheme = ThemeTransitionManager.instance.currentTheme
        if (currentTheme is ThemeColors) currentTheme.isDarkMode else ThemeManager.getCurrentTheme().isDarkMode
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
    // Picks the first of the two colour resource ids in dark mode and the second otherwise.
    return inContext.getColor(if (textColorDark) 2131099873 else 2131099872)
}

/**
 * Applies the host's style state to the field (input type, hint, gravity, text size in dp,
 * colours, line and letter spacing) and then attaches touch, callback, focus, text-change and,
 * when bindListener is true, key handlers that all forward to the same host.
 */
inline fun LPEditText.bindEditTextState(
    supporter: RichEditorHost,
    bindListener: Boolean
) {
    // 获取编辑框样式状态
    val editStateModel = supporter.stateModel

    val infoGetter = supporter.infoGetter

    // A null infoGetter leaves the field's current input type untouched; an enabled one allows
    // multi-line text with capitalised sentences.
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
        // A value such as "ff0000" gets a leading '#' before parsing; an empty, null or unparsable
        // value leaves the text colour black.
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
    onLPEditTextCallBack = MultiCallback(16, supporter)
    onFocusChangeListener = RichFocusChangeListener(5, supporter)
    if (bindListener) {
        setOnKeyListener(MultiKeyListener(1, supporter))
    }
    addTextChangedListener(TextWatcherAdapter(12, supporter))
}


/**
 * Grows a fixed-height container by the status-bar height and pushes its content below the bar
 * with top padding; RelativeLayout is rejected with an exception before anything changes.
 */
inline fun applyStatusBarPadding(holder: ViewGroup) {
    if (holder is RelativeLayout) {
        throw UnsupportedOperationException("Unsupported set statusPadding for RelativeLayout")
    }

    val statusBarHeight: Int
    val context = holder.context
    if (context != null) {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The height comes from the system "status_bar_height" dimension, or 24dp converted to
        // pixels when that resource is missing; with no context it is 0 and nothing is added.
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
    // Only a positive height is grown, so MATCH_PARENT and WRAP_CONTENT, which are negative, stay
    // as they are.
    holder.layoutParams?.let { params ->
        if (params.height > 0) params.height = params.height + statusBarHeight
    }
    // Example: with a 72px bar, a top padding of 0 becomes 72, while a padding of 80 is kept and
    // the method returns here.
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
    // Returns the lowercase hex SHA-1 of the UTF-8 bytes, which is 40 characters; null or empty
    // input and any exception give null.
    return try {
        if (input.isNullOrEmpty()) return null

        val digest = MessageDigest.getInstance("SHA-1")
        digest.update(input!!.toByteArray(Charsets.UTF_8))
        val digestBytes = digest.digest()

        // 将字节数组转换为十六进制字符串
        val hexString = StringBuilder()
        for (b in digestBytes) {
            // %02x keeps the leading zero, so a byte of 0x0a becomes "0a" rather than "a".
            hexString.append(String.format("%02x", b))
        }
        return hexString.toString()
    } catch (e: Exception) {
        null
    }
}

/**
 * Builds summary statistics from diaries whose status is 1: count, total words, picture count,
 * diaries grouped by day start, the current and longest run of consecutive days, and the last
 * seven days; firstDiaryTime is the first list element's show time, or now when the list is empty.
 */
fun buildDiaryStats(diaryList: List<Diary>): SummaryData {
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
                    // Counts comma-separated picture names, so "a,b" adds 2 and an empty string
                    // adds 0; an exception while reading them is ignored and adds nothing.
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
                // Ranges are keyed by their first day and only grow backwards: a new day D takes
                // over a range that starts at D plus one day. Example: days 3, 2, 1 processed in
                // that order give (3,3), then (2,3), then (1,3); the same days in ascending order
                // stay three separate one-day ranges.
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
        // The current streak counts back from today, or from yesterday when today has no diary;
        // with neither it stays 0. Example: diaries yesterday and the day before, none today, give
        // 2.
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
    // streak, which is at least 1 when any day has a diary.
    val longestStreak = if (longestRange.second - longestRange.first <= 0L) {
        if (dayMap.isEmpty()) currentStreak else maxOf(currentStreak, 1)
    } else {
        ((longestRange.second - longestRange.first) / 86400000L + 1L).toInt()
    }
    val activeDays = dayMap.size

    // 最近 7 天每天是否有记录
    val weekMap = LinkedHashMap<Int, Boolean>()
    val weekToday = CommonDateTimeHelper.startOfToday()
    // daysAgo runs from 0 to 6, so today is stored under key 7 and six days ago under key 1,
    // inserted in that order.
    for (daysLeft in 7 downTo 1) {
        val daysAgo = 7 - daysLeft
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


/**
 * Streams the whole file through an MD5 hashing sink that discards the bytes and returns the
 * digest as lowercase hex; the hash is read only after readAll has consumed the source.
 */
fun File.computeFileDigest(): String {
    return okio.HashingSink.md5(okio.blackholeSink()).use { hashingSink ->
        this.source().buffer().use { source ->
            source.readAll(hashingSink)
            hashingSink.hash.hex()
        }
    }
}

fun View.disposeComposeViews() {
    // The walk is lazy and starts with this view itself, followed by all descendants when it is a
    // ViewGroup.
    val viewIterator = collectFlowToList<View> {
        yield(this@disposeComposeViews)
        if (this@disposeComposeViews is ViewGroup) {
            yieldAll(this@disposeComposeViews.descendants)
        }
    }
    while (viewIterator.hasNext()) {
        // The pooling-container listeners (a ComposeView's disposal among them) run for each view.
        viewIterator.next().callPoolingContainerOnRelease()
    }
}

/**
 * Throws IllegalStateException with the given message when value is false and does nothing
 * otherwise.
 */
fun checkArgument(errorMessage: String, value: Boolean) {
    if (!value) {
        throw IllegalStateException(errorMessage)
    }
}


/**
 * Returns a ViewModelLazy whose store comes from storeProducer while the factory and creation
 * extras come from the owner's defaults; nothing is created until its value is first read.
 */
fun createFlowWrapper(owner: ComponentActivity, viewModelClass: kotlin.reflect.KClass<ViewModel>, storeProducer: () -> ViewModelStore): ViewModelLazy<ViewModel> {
    return ViewModelLazy(viewModelClass, storeProducer, { owner.defaultViewModelProviderFactory }, { owner.defaultViewModelCreationExtras })
}

/**
 * The tag is "TRuntime." plus t, and the message is formatted with the single argument only when
 * debug logging is enabled for that tag.
 */
public fun logDebug(t: String, message: String, arg: Any?) {
    val tag = "TRuntime.$t"

    if (Log.isLoggable(tag, Log.DEBUG)) {
        Log.d(tag, String.format(message, arg))
    }
}


/**
 * Logs the description and exception under "TRuntime." plus the error string, only when error
 * logging is enabled for that tag.
 */
public fun logError(t: Exception?, error: String, description: String) {
    val tag = "TRuntime.$error"
    if (Log.isLoggable(tag, Log.ERROR)) {
        Log.e(tag, description, t)
    }
}

/**
 * Computes where a centre-fit image is drawn, in the ImageView parent's coordinates, then trims
 * that area; it returns an empty RectF when there is no drawable.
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

    // Example: a 350x284 view showing a 700x568 drawable gives scale 0.5 and no offset; the left
    // edge moves in by 20 and the bottom becomes top plus 264.
    val cutWidth = actualWidth * (2f / 35)
    return RectF(left + cutWidth, top, right, top + actualHeight * 132 / 142)
}

/**
 * Like the other ECUtil helpers in this file, forwards its arguments unchanged to Bouncy Castle
 * and returns the result as it is.
 */
fun computeKeyFingerprint(Q: ECPoint, parameters: ECParameterSpec): String =
    ECUtil.generateKeyFingerprint(Q, parameters)

/**
 * Creates a full-width, wrap-content field for a FrameLayout parent and binds it with the key
 * listener enabled.
 */
inline fun createEditText(context: Context, supporter: RichEditorHost): LPEditText {
    val lpEditText = LPEditText(context)
    lpEditText.layoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    lpEditText.bindEditTextState(supporter, true)
    return lpEditText
}

/**
 * Interpolates each RGB channel linearly from the start colour to the end colour; alpha is
 * dropped, so every result is opaque.
 */
inline fun createGradientColors(
    startColor: Int,
    endColor: Int,
    steps: Int
): List<Int> {
    val sr = listOf(Color.red(startColor), Color.green(startColor), Color.blue(startColor))
    val er = listOf(Color.red(endColor), Color.green(endColor), Color.blue(endColor))

    // A single step yields only the end colour, avoiding a division by zero below; zero or
    // negative steps yield an empty list.
    if (steps == 1) return listOf(endColor)

    val result = mutableListOf<Int>()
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


fun lookupCurveName(objectId: ASN1ObjectIdentifier): String? = ECUtil.getCurveName(objectId)

fun toKeyParameters(configuration: ProviderConfiguration, asymmetricKeyParameter: ECParameterSpec): ECDomainParameters =
    ECUtil.getDomainParameters(configuration, asymmetricKeyParameter)


fun getCurveByOid(source: ASN1ObjectIdentifier): X9ECParameters? = ECUtil.getNamedCurveByOid(source)

fun getOidByName(name: String?): ASN1ObjectIdentifier? = ECUtil.getNamedCurveOid(name)


fun getBitLength(configuration: ProviderConfiguration, bigInt: BigInteger?, order: BigInteger): Int =
    ECUtil.getOrderBitLength(configuration, bigInt, order)




/**
 * Both branches let the window paint the status bar itself; a transparent colour also lays content
 * out behind the bar.
 */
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

        // This assignment replaces all earlier flags, so it must come before the font flag is
        // added below or that flag would be lost.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        //设置状态栏颜色
        window.statusBarColor = color;
    }


    // A null isFontDark leaves the status bar font as it is.
    val fontDark = isFontDark ?: return
    // Dark font sets the light-status-bar flag and light font clears it, leaving other visibility
    // flags as they are.
    val mode = if (fontDark) {
        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
    window.decorView.systemUiVisibility = mode
}

/**
 * Does nothing unless the view's background is a ColorDrawable, in which case its colour is used.
 */
public inline fun androidx.appcompat.app.AppCompatActivity.setStatusBarFromView(
    v: View, isFontDark: Boolean?
) {
    (v.background as? ColorDrawable)?.color?.also { setStatusBar(it, isFontDark) }
}

/**
 * Returns true only when the folder exists as a directory after the call; mkdir creates only the
 * last level, so it returns false when the parent is missing.
 */
fun ensureDirectory(dir: File?): Boolean {

    return if (dir == null) {
        false
    } else if (dir.exists()) {
        dir.isDirectory
    } else {
        dir.mkdir()
    }
}

/**
 * Creates an empty file and its immediate parent folder when absent; an IOException is printed and
 * not rethrown.
 */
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

/**
 * Returns a lazy iterator: the block runs only as far as each next() call needs.
 */
fun <T> collectFlowToList(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    return iterator(block)
}


/**
 * Throws IllegalStateException naming the value, for example "token is null", when value is null.
 */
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

    // Themes whose light text colour has a luminance above 0.45 get a dark green, others get
    // white.
    return if (androidx.core.graphics.ColorUtils.calculateLuminance(currentTheme.textColorLight) > 0.45) {
        // 亮度较高时使用深色
        Color.rgb(33, 75, 59)
    } else {
        // 否则使用白色
        Color.WHITE
    }
}


/**
 * Like the other ECUtil helpers, passes the key type, private value and curve parameters straight
 * through.
 */
fun describePrivateKey(keyType: String, D: BigInteger, parameters: ECParameterSpec): String =
    ECUtil.privateKeyToString(keyType, D, parameters)
