/*
 * Loads a background bitmap on the IO dispatcher through DrawBgCoroutine, then installs it into
 * the BgView only if the view still shows the same path with a BitmapBg parameter. A null bitmap
 * or a non-cancellation exception passes the same arguments to view.retryLoadBg. On success it
 * clears the loading flag, stamps loadedAt for theme assets, runs the callback and posts an
 * invalidate. A result for a background that has since changed is recycled instead of kept.
 */
package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

import android.graphics.Bitmap
import android.util.Log
import app.util.Helpers as ThreadLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util6.ErrorReporter

class BgBitmapLoader(private val view: BgView, private val path: String,
                     private val forceReload: Boolean,
                     private val colorPair: Pair<*, *>?,
                     private val drawType: BgData.BitmapDrawType?,
                     private val callback: ((Bitmap?) -> Unit)?
) {
    suspend fun load() {
        try {
            // Only the draw runs on Dispatchers.IO; after withContext returns, execution is back
            // on the caller's context, and the view fields are written there.
            val bitmap = withContext<Bitmap?>(Dispatchers.IO) { DrawBgCoroutine(view, forceReload, path, colorPair as Pair<Int, Int>?, drawType!!).draw() as Bitmap? }
            val currModel = view.currentPath
            // 背景已切换时丢弃加载结果
            if (currModel == path && view.curBgParam is BitmapBg) {
                view.bgBitmap = bitmap
                if (view.bgBitmap == null) {
                    val errorMsg = "异步加载失败，尝试重试 path:$path"
                    Log.w("BgView", "${Thread.currentThread().name}:$errorMsg")
                    ErrorReporter.instance().uploadError(Exception("图片加载失败:$path"))
                    // On this null path the loading flag stays set while the retry runs; only
                    // success or the exception branch clears it.
                    view.retryLoadBg(
                        forceReload, path, colorPair as Pair<Number, Number>?, drawType!!, callback
                    )
                    return
                }
                view.loading.set(false)
                // Only bundled theme assets record a load time; other paths leave loadedAt
                // unchanged.
                if (path.startsWith("file:///android_asset/theme", false)) {
                    view.loadedAt = System.currentTimeMillis()
                }
                val msg = "异步加载成功 path:$path"
                Log.i("BgView", "${Thread.currentThread().name}:$msg")
                if (callback != null) {
                    callback.invoke(view.bgBitmap)
                }
                view.postInvalidate()
            } else if (bitmap != null) {
                // A stale bitmap is never assigned to the view, so it is recycled here to free its
                // pixel memory.
                bitmap.recycle()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine ends normally instead of being counted as
            // a load failure and retried.
            throw e
        } catch (e: Exception) {
            val errorMsg = "异步加载异常: ${e.message}"
            ThreadLog.log(Thread.currentThread().name, ":", errorMsg, " localizedMessage:null", "BgView")
            view.loading.set(false)
            ErrorReporter.instance().uploadError(e)
            view.retryLoadBg(
                forceReload, path, colorPair as Pair<Number, Number>?, drawType!!, callback
            )
        }
    }
}
