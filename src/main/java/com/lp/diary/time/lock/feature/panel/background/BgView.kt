/*
 * Custom view that paints a background chosen by a BackgroundMarker: a solid colour, a vertical
 * gradient, a bitmap or a custom home page image. refreshBg records the marker in curBgParam, then
 * either invalidates at once or starts a bitmap load, synchronously or through coroutines on
 * loadScope. onDraw hands the marker to drawBgToCanvas, which reads bgBitmap. The loading flag,
 * currentPath and lastLoadParams drop duplicate requests and let a missing bitmap be reloaded with
 * the same inputs. While attached, the view observes its lifecycle and checks on resume whether a
 * reload is needed; detaching recycles the bitmap and cancels pending loads.
 */
package com.lp.diary.time.lock.feature.panel.background

import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.work.impl.model.f
import app.common.util.AppContextProvider
import background.cache.BgCacheKeys
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lp.diary.time.lock.feature.panel.bg.BgData.BitmapDrawType
import com.lp.diary.time.lock.feature.panel.bg.BgData.BitmapSourceType
import imaging.MathUtils
import app.util6.ErrorReporter
import app.diary.util2.DiaryUtils
import app.util5.AppUtils.Companion.forceInvisible
import app.util5.AppUtils.Companion.setVisible
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BgView : View, DefaultLifecycleObserver {
    /**
     * Bitmap drawn for bitmap and custom backgrounds, null when none is loaded
     */
    @Volatile
    var bgBitmap: Bitmap? = null

    // Set when a theme asset has been loaded synchronously, reset for colour and gradient backgrounds
    var loadedAt: Long = 0

    /**
     * Path of the latest path-based request, compared in refreshByBmpPath to drop a repeat request
     * while that path is still loading; cleared when a custom background is requested.
     */
    var currentPath: String? = null
    /**
     * Inputs of the last path-based load, replayed by reloadIfNeeded; null after a custom
     * background is set, which makes reloadIfNeeded fall back to refreshBg.
     */
    private var lastLoadParams: LoadParams? = null

    // Scope for asynchronous loads, cancelled and renewed when the view is detached
    private var loadScope = MainScope()

    constructor(context: Context) : super(context) {
        post { setDrawFinishCallBack { } }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        post { setDrawFinishCallBack { } }
    }

    /**
     * Retries used for the current path; refreshByBmpPath resets it to 0 and retryLoadBg caps it
     * at 3.
     */
    var retryCount = 0

    /**
     * Set when refreshByBmpPath starts a load; cleared by the synchronous branch, when a newer
     * path supersedes it, when retries run out, and on detach.
     */
    val loading = AtomicBoolean(false)

    /**
     * Marker that onDraw paints; refreshBg sets it to null together with hiding the view.
     */
    var curBgParam: BackgroundMarker? = null
    /**
     * Non-null only while a custom home page background has been requested since the last detach;
     * refreshBg uses it to skip reloading the same custom marker.
     */
    var customBgParam: CustomHomePageBg? = null

    /**
     * Reload background image if it is missing and nothing is loading
     */
    private fun reloadIfNeeded() {
        // Acts only when a marker exists, the bitmap is gone and no load is in flight; stored
        // path-based parameters take precedence over the marker.
        if (bgBitmap == null && curBgParam != null && !loading.get()) {
            Log.i(TAG, "${Thread.currentThread().name}:检测到背景需要重新加载 curBgParam:$curBgParam")
            // Reload with the same params
            lastLoadParams?.let { params ->
                refreshByBmpPath(
                    params.isWebp, params.path, params.loadSize,
                    params.bitmapDrawType, params.refreshBySync, null
                )
            } ?: refreshBg(curBgParam, false)
        }
    }

    private fun drawBgToCanvas(bgParam: BackgroundMarker, canvas: Canvas) {
        DiaryUtils.logWarning(TAG, "drawBg2TargetCanvas bgParam:$bgParam bgBitmap:$bgBitmap")
        // Every case covers the whole canvas; the colour and gradient cases reset loadedAt because
        // no asset bitmap backs them.
        when (bgParam) {
            is ColorBg -> {
                loadedAt = 0
                // Color.parseColor throws IllegalArgumentException on an unrecognised string, and
                // the catch in onDraw reports it.
                val argb = Color.parseColor(bgParam.color)
                val colorPaint = Paint().apply {
                    color = argb
                    isAntiAlias = true
                }
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), colorPaint)
            }

            is BitmapBg -> {
                // Nothing is drawn while bgBitmap is null. A non-zero loadedAt means an asset
                // bitmap was loaded earlier, so reloadIfNeeded is asked to restore it, though it
                // does nothing while the bitmap is still present or a load is running.
                bgBitmap?.drawByBmp(bgParam, canvas)
                if (loadedAt > 0) {
                    DiaryUtils.logDebug(TAG, "图片被加载过但现在为空，可能被系统回收，尝试重新加载")
                    reloadIfNeeded()
                }
            }

            is CustomHomePageBg -> {
                bgBitmap?.let {
                    // A canvas that has no width yet is reported as an error instead of being
                    // drawn on.
                    if (canvas.width <= 0) {
                        ErrorReporter.instance.uploadError(Exception("CustomHomePageBg -- 首次即将绘制时，canvas.width <= 0"))
                    } else {
                        f.g(canvas, it)
                        DiaryUtils.logWarning(TAG, "BgView visible:${visibility == VISIBLE}")
                    }
                }
            }

            is GradientBg -> {
                loadedAt = 0
                // The gradient runs from topColor at the top edge to bottomColor at the bottom
                // edge, and CLAMP holds the end colours outside that range.
                val shader = LinearGradient(
                    0f,
                    0f,
                    0f,
                    canvas.height.toFloat(),
                    bgParam.topColor,
                    bgParam.bottomColor,
                    Shader.TileMode.CLAMP
                )
                val paint = Paint().apply {
                    this.shader = shader
                    isAntiAlias = true
                }
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            }
        }
    }

    /**
     * Blocks the calling thread to produce a bitmap. It decodes from assets when isWebp is set and
     * the path lacks the asset URL prefix; otherwise it uses Glide and waits on a latch. Returns
     * null after a decode error, a Glide failure or clear, a timeout, or a call on the main
     * thread.
     */
    fun loadBitmapBySync(
        isWebp: Boolean,
        path: String,
        loadSize: Pair<Number, Number>?,
        bitmapDrawType: BitmapDrawType?
    ): Bitmap? {
        var bitmap: Bitmap? = null

        if (isWebp && !path.startsWith("file:///android_asset/")) {
            val context = context ?: AppContextProvider.context
            // Load WebP from assets
            val assets = context.assets
            var inputStream: InputStream? = null
            var bufferedStream: BufferedInputStream? = null
            bitmap = try {
                inputStream = assets.open(path)
                // A stream without mark/reset support is decoded through a BufferedInputStream
                // wrapper, which supports them.
                if (inputStream.markSupported()) {
                    BitmapFactory.decodeStream(inputStream)
                } else {
                    bufferedStream = BufferedInputStream(inputStream)
                    BitmapFactory.decodeStream(bufferedStream)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ErrorReporter.instance.uploadError(ex)
                null
            } finally {
                try {
                    bufferedStream?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // For REPEAT with a load size, the decoded bitmap and that size go to
            // MathUtils.tileBitmap, and its result replaces the bitmap.
            if (loadSize != null && bitmapDrawType == BitmapDrawType.REPEAT) {
                bitmap = MathUtils.tileBitmap(
                    bitmap,
                    loadSize.first.toInt(),
                    loadSize.second.toInt()
                )
            }
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            // Glide delivers its result on the main thread, so the main thread cannot wait for it here
            DiaryUtils.logDebug(TAG, "主线程不能同步等待Glide path:$path")
        } else {
            // Load from file using Glide with CountDownLatch for synchronous loading
            val latch = CountDownLatch(1)
            DiaryUtils.logWarning(TAG, "Glide加载图片 path:$path")

            // Each callback stores the outcome and counts the latch down once, so the waiting
            // thread resumes on success, failure or clear.
            val target = object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // A missing load size falls back to the drawable's intrinsic size; for
                    // example, a 720x1280 image with a null loadSize gives a 720x1280 bitmap.
                    val width = loadSize?.first?.toInt() ?: resource.intrinsicWidth
                    val height = loadSize?.second?.toInt() ?: resource.intrinsicHeight
                    bitmap = drawableToBitmap(resource, width, height)
                    DiaryUtils.logWarning(
                        TAG,
                        "Glide加载成功 path:$path, bitmap.density:${bitmap?.density} bitmapsize:${bitmap?.width}x${bitmap?.height} isMutable:${bitmap?.isMutable}"
                    )
                    latch.countDown()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    bitmap = null
                    DiaryUtils.logWarning(TAG, "Glide loadBitmapBySync onLoadCleared")
                    latch.countDown()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    bitmap = null
                    DiaryUtils.logWarning(TAG, "Glide加载失败 path:$path")
                    latch.countDown()
                }
            }

            // The signature from BgCacheKeys becomes part of Glide's cache key for this path.
            Glide.with(context)
                .load(path)
                .signature(BgCacheKeys.generateBgCacheKey(path))
                .into(target)

            // Wait for load to complete, at most 10 seconds
            if (!latch.await(10000, TimeUnit.MILLISECONDS)) {
                DiaryUtils.logDebug(TAG, "Glide加载图片超时 path:$path")
            }
        }

        Log.i(TAG, "${Thread.currentThread().name}:loadBitmapBySync 结果 bgBitmap:$bitmap path:$path")
        return bitmap
    }


    private fun Bitmap.drawByBmp(bgParam: BitmapBg, canvas: Canvas) {
        if (canvas.width <= 0) {
            Log.w(TAG, "${Thread.currentThread().name}:drawByBmp canvas.width <= 0")
            return
        }
        when (bgParam.bitmapDrawType) {
            BitmapDrawType.REPEAT -> {
                // The bitmap repeats at its own size in both directions, starting from the canvas
                // origin.
                val shader = BitmapShader(this, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                val paint = Paint().apply {
                    this.shader = shader
                    isAntiAlias = true
                }
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            }

            BitmapDrawType.BOTTOM_FILL_WIDTH -> {
                val bmp = this
                // Scale the bitmap to the canvas width and pin it to the bottom
                val scale = canvas.width.toFloat() / bmp.width
                val draw = (bmp.height * scale).toInt()
                val y0 = canvas.height - draw
                val type = bgParam.otherAreaColor
                // Fill the area above the bitmap
                when (type) {
                    is OneColor -> {
                        canvas.drawColor(type.color)
                    }

                    is TwoGradientColor -> {
                        // The gradient spans either the full canvas height or only the area down
                        // to y0, the bitmap's top edge; any other range paints no fill.
                        if (type.gradientRange == GradientRange.CANVASBOTTOM_2_CANVASTOP) {
                            f.h(
                                canvas.height,
                                type.centerPercent,
                                type.color1,
                                type.color2,
                                canvas
                            )
                        } else if (type.gradientRange == GradientRange.PICTOP_2_CANVASTOP) {
                            f.h(
                                y0,
                                type.centerPercent,
                                type.color1,
                                type.color2,
                                canvas
                            )
                        }
                    }
                }
                val bitmapPaint = Paint().apply {
                    isAntiAlias = true
                }
                // A null source rect draws the whole bitmap into the destination, whose height
                // equals the scaled height computed above.
                canvas.drawBitmap(
                    bmp,
                    null,
                    Rect(0, canvas.height - draw, canvas.width, canvas.height),
                    bitmapPaint
                )
            }

            BitmapDrawType.CENTER_CROP -> {
                f.g(canvas, this)
            }

            // TOP_FILL_WIDTH and CENTER_FILL_WIDTH draw nothing here.
            else -> {}
        }
        Log.i(TAG, "${Thread.currentThread().name}:drawByBmp 已将bitmap绘制到canvas中 bgParam:$bgParam")
    }

    /**
     * @param bgParam The background parameters to refresh
     * @param refreshBySync If true, load bitmap synchronously before drawing
     */
    fun refreshBg(bgParam: BackgroundMarker?, refreshBySync: Boolean = false, callBack: ((Bitmap?) -> Unit)? = null) {
        // Reload is skipped only for a custom marker equal to curBgParam whose load was requested
        // since the last detach or whose bitmap exists. For example, a second call with the same
        // loaded custom marker does nothing, while any colour, gradient, bitmap or null marker is
        // always processed.
        Log.i(TAG, "${Thread.currentThread().name}:refreshBg bgParam :$bgParam refreshBySync :$refreshBySync")
        // A custom background that is already set and loading or loaded is not reloaded
        if (bgParam !is CustomHomePageBg || bgParam != curBgParam || (customBgParam == null && bgBitmap == null)) {
            // Cleared first, so it stays non-null only when the custom branch below sets it.
            customBgParam = null
            if (bgParam == null) {
                curBgParam = null
                // A null marker hides the view without recycling bgBitmap; nothing is painted
                // because curBgParam is now null.
                forceInvisible()
                return
            }
            setVisible()
            curBgParam = bgParam
            if (bgParam is ColorBg) {
                // Colour and gradient backgrounds free any bitmap, since drawBgToCanvas paints
                // them from the marker alone.
                recycleBmp()
                postInvalidate()
            } else if (bgParam is BitmapBg) {
                // Only the WEBP source type goes to the asset decoder; every other source type is
                // loaded through Glide.
                val isWebp = bgParam.bitmapSourceType == BitmapSourceType.WEBP
                refreshByBmpPath(
                    isWebp,
                    bgParam.path,
                    bgParam.loadSize,
                    bgParam.bitmapDrawType,
                    refreshBySync,
                    callBack
                )
            } else if (bgParam is CustomHomePageBg) {
                // Path-based state is dropped, so reloadIfNeeded falls back to refreshBg for this
                // marker and a later bitmap request is never taken for a duplicate.
                currentPath = null
                lastLoadParams = null
                loading.set(false)
                customBgParam = bgParam
                // The custom load runs as a coroutine on loadScope, so detaching cancels it.
                loadScope.launch {
                    LoadBgCoroutine(this@BgView, bgParam, callBack).load()
                }
            } else if (bgParam is GradientBg) {
                recycleBmp()
                postInvalidate()
            }
        }
    }


    /**
     * Starts a path-based load and records its inputs for later reloads. The synchronous branch
     * falls back to asynchronous retries when it gets no bitmap, while the asynchronous branch
     * hands the whole load to BgBitmapLoader.
     */
    private fun refreshByBmpPath(
        isWebp: Boolean,
        path: String,
        loadSize: Pair<Int, Int>?,
        bitmapDrawType: BitmapDrawType,
        refreshBySync: Boolean,
        callBack: ((Bitmap?) -> Unit)? = null
    ) {
        DiaryUtils.logWarning(
            TAG,
            "refreshByBmpPath isWebp:$isWebp path:$path loadSize:$loadSize bitmapDrawType:$bitmapDrawType refreshBySync:$refreshBySync"
        )

        // If same path is already loading, ignore duplicate request
        if (loading.get() && currentPath == path) {
            DiaryUtils.logWarning(TAG, "相同路径正在加载中，忽略重复请求 path:$path")
            return
        }

        // If View is being reused for different path, cancel old loading
        if (loading.get()) {
            DiaryUtils.logWarning(TAG, "View 被复用，中断旧加载(old:$currentPath)，启动新加载 path:$path")
            loading.set(false) // Mark old loading as inactive
        }

        // State is set before the load starts, so a repeat call during the load sees loading
        // together with the same path and returns.
        currentPath = path
        lastLoadParams = LoadParams(isWebp, path, loadSize, bitmapDrawType, refreshBySync)
        loading.set(true)
        // Every new request starts with the full three retries.
        retryCount = 0

        if (refreshBySync) {
            // Synchronous loading: block and wait for bitmap
            bgBitmap = loadBitmapBySync(isWebp, path, loadSize, bitmapDrawType)
            loading.set(false)

            if (bgBitmap == null) {
                DiaryUtils.logDebug(TAG, "同步加载失败，尝试异步重试 path:$path")
                retryLoadBg(isWebp, path, loadSize, bitmapDrawType, callBack)
                return
            }

            DiaryUtils.logWarning(TAG, "同步加载成功 path:$path")
            // Only theme asset paths set loadedAt, which later lets drawBgToCanvas ask for a
            // reload when the bitmap is missing.
            if (path.startsWith("file:///android_asset/theme")) {
                loadedAt = System.currentTimeMillis()
            }

            // 即使同步设回调
            callBack?.invoke(bgBitmap)
            postInvalidate() // Trigger redraw
        } else {
            // Asynchronous loading: draw on load complete via coroutine
            loadScope.launch {
                BgBitmapLoader(this@BgView, path, isWebp, loadSize, bitmapDrawType, callBack).load()
            }
        }
    }

    /**
     * Retry loading with max 3 attempts
     */
    fun retryLoadBg(
        isWebp: Boolean,
        path: String,
        loadSize: Pair<Number, Number>?,
        bitmapDrawType: BitmapDrawType,
        callBack: ((Bitmap?) -> Unit)? = null
    ) {
        // The count is checked before it is incremented, so calls 1 to 3 each launch a loader and
        // the fourth call gives up and clears loading.
        if (retryCount >= 3) {
            Log.w(TAG, "${Thread.currentThread().name}:超过最大重试次数，放弃加载 path:$path retryCount:$retryCount")
            loading.set(false)
            return
        }

        retryCount++

        loadScope.launch {
            BgLoadRetryLoader(this@BgView, path, isWebp, loadSize, bitmapDrawType, callBack).load()
        }
    }

    fun recycleBmp() {
        try {
            // Clearing the field after recycling means onDraw draws nothing rather than touching a
            // recycled bitmap.
            bgBitmap?.recycle()
            bgBitmap = null
        } catch (ex: Exception) {
            Log.e(TAG, "${Thread.currentThread().name}:recycleBmp 异常: ${ex.message} localizedMessage:null")
        }
    }

    fun setDrawFinishCallBack(callBack: () -> Unit) {

    }

    /**
     * Renders the drawable into a new w by h bitmap: non-opaque drawables get ARGB_8888 so
     * transparency survives, and opaque ones get the smaller RGB_565. On an exception it returns
     * the bitmap created so far, which is null if creation itself threw.
     */
    fun drawableToBitmap(drawable: Drawable, w: Int, h: Int): Bitmap? {
        Log.i(TAG, "${Thread.currentThread().name}:drawableToBitamp w:$w h:$h")
        var bitmap: Bitmap? = null
        return try {
            bitmap = Bitmap.createBitmap(
                w, h, if (drawable.opacity != PixelFormat.OPAQUE)
                    Bitmap.Config.ARGB_8888
                else
                    Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            // Bounds are set before drawing so the drawable fills exactly the new bitmap.
            drawable.setBounds(0, 0, w, h)
            drawable.draw(canvas)
            bitmap
        } catch (ex: Exception) {
            Log.e(TAG, "${Thread.currentThread().name}:drawableToBitamp 异常: ${ex.message} localizedMessage:null")
            ErrorReporter.instance.uploadError(ex)
            bitmap
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is removed again in onDetachedFromWindow, so onResume reloads only while
        // the view is attached.
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(this)
        recycleBmp()
        // A cancelled scope cannot run new coroutines, so a fresh MainScope is created for loads
        // after the view is reattached.
        loadScope.cancel()
        loadScope = MainScope()
        // Clearing loading and customBgParam lets the next refreshBg or reloadIfNeeded start a
        // full load again.
        loading.set(false)
        customBgParam = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Exceptions while drawing, such as a bad colour string, are reported instead of escaping
        // onDraw.
        try {
            Log.i(TAG, "${Thread.currentThread().name}:onDraw curBgParam:$curBgParam bgBitmap:$bgBitmap")
            curBgParam?.let { bgParam ->
                drawBgToCanvas(bgParam, canvas)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "${Thread.currentThread().name}:onDraw 异常: ${ex.message} localizedMessage:null")
            ErrorReporter.instance.uploadError(ex)
        }
    }

    /**
     * Observe Activity lifecycle to reload background when app returns to foreground
     */
    override fun onResume(owner: LifecycleOwner) {
        Log.i(TAG, "${Thread.currentThread().name}:onResume 检查是否需要重新加载背景")
        // Restores a bitmap that is missing when the owner resumes, for example one recycled by an
        // earlier detach.
        reloadIfNeeded()
    }

    companion object {
        const val INITIAL_STATE = 0

        private const val TAG = "BgView"
    }
}
