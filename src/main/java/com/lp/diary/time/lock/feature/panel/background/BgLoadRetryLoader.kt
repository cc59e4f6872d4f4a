/*
 * Makes one retry attempt of a background load. It waits, checks that the view still wants this
 * path, then draws through BgDrawRetry on the IO dispatcher. As in BgBitmapLoader, a null bitmap
 * or an exception calls view.retryLoadBg again. Success clears the loading flag, fires the
 * callback and invalidates. A stale result is recycled. The attempt number comes from
 * view.retryCount, which this class only reads.
 */
package com.lp.diary.time.lock.feature.panel.background

import com.lp.diary.time.lock.feature.panel.bg.BgData

import android.graphics.Bitmap
import android.util.Log
import app.util.Helpers as ThreadLog
import com.tencent.mm.opensdk.modelbiz.a_2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// --- 加载图片协程 ---
class BgLoadRetryLoader(private val view: BgView, private val path: String, private val forceReload: Boolean,
                        private val colorPair: Pair<*, *>?,
                        private val drawType: BgData.BitmapDrawType?,
                        private val callback: ((Bitmap?) -> Unit)?
) {
    suspend fun load() {
        val successMsg = "开始第 ${view.retryCount} 次重试加载 path:$path"
        a_2.s(Thread.currentThread().name, ":", successMsg, "BgView")
        // 重试次数越多，等待越久
        delay(300 * view.retryCount.toLong())
        val currModel = view.currentPath
        // If the background changed during the delay, the attempt stops here and nothing is drawn.
        if (currModel != path || view.curBgParam !is BitmapBg) {
            return
        }
        try {
            val bitmap = withContext<Bitmap?>(Dispatchers.IO) { BgDrawRetry(view, forceReload, path, colorPair, drawType).draw() }
            // This is checked again because the background can change while the draw is running.
            val currModel = view.currentPath
            if (currModel == path && view.curBgParam is BitmapBg) {
                view.bgBitmap = bitmap
                if (view.bgBitmap == null) {
                    val errorMsg = "第 ${view.retryCount} 次重试失败 path:$path"
                    Log.w("BgView", "${Thread.currentThread().name}:$errorMsg")
                    // Unlike the first load, a failed retry does not report to ErrorReporter
                    // before scheduling the next attempt.
                    view.retryLoadBg(
                        forceReload, path, colorPair as Pair<Number, Number>?, drawType!!, callback
                    )
                    return
                }
                view.loading.set(false)

                if (path.startsWith("file:///android_asset/theme", false)) {
                    view.loadedAt = System.currentTimeMillis()
                }
                val successMsg = "第 ${view.retryCount} 次重试成功 path:$path"
                Log.i("BgView", "${Thread.currentThread().name}:$successMsg")
                if (callback != null) {
                    callback.invoke(view.bgBitmap)
                }
                view.postInvalidate()
            } else if (bitmap != null) {
                // A result for a background that is no longer current is recycled so its memory is
                // not held.
                bitmap.recycle()
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation, including cancellation during the delay, from
            // starting another retry.
            throw e
        } catch (e: Exception) {
            val errorMsg = "重试加载异常: ${e.message}"
            ThreadLog.log(Thread.currentThread().name, ":", errorMsg, " localizedMessage:null", "BgView")
            // This branch leaves the loading flag unchanged, while BgBitmapLoader clears it before
            // retrying.
            view.retryLoadBg(
                forceReload, path, colorPair as Pair<Number, Number>?, drawType!!, callback
            )
        }
    }
}
