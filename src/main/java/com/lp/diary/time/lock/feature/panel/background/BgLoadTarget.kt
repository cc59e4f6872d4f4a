/*
 * Receives a Glide background load, converts the drawable to a bitmap through the view and stores
 * it in the shared holder, then counts down the latch so a thread blocked on it can read the
 * result. Success also clears the view's loading flag and posts a redraw; a failed load counts
 * down the latch and clears the flag without a bitmap.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import com.tencent.mm.opensdk.modelbiz.a_2
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import app.util6.ErrorReporter
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BgLoadTarget(
    private val path: String,
    private val loadSize: Pair<Int, Int>?,
    private val latch: CountDownLatch,
    private val view: BgView,
    private val resultHolder: Ref.ObjectRef<Bitmap?>,
) : CustomTarget<Drawable>() {

    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
        try {
            val msg = "Glide onResourceReady resource:$drawable loadSize:$loadSize path:$path"
            Log.i(
                "BgView",
                Thread.currentThread().name + ":" + msg
            )
            // With loadSize the bitmap is scaled to that width and height (first, second); without
            // it the drawable's intrinsic size is used, so a 1080x1920 image stays 1080x1920.
            if (loadSize != null) {
                resultHolder.element =
                    view.drawableToBitmap(drawable, loadSize.first, loadSize.second)
            } else {
                resultHolder.element = view.drawableToBitmap(
                    drawable,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )
            }
            // The result is stored before the latch is released, so the waiting thread reads a
            // filled holder.
            latch.countDown()
            view.loading.set(false)
            view.postInvalidate()
        } catch (e: Exception) {
            Log.e(
                "BgView",
                Thread.currentThread().name + ":Glide onResourceReady 异常: " + e.message + " localizedMessage:null"
            )
            ErrorReporter.getInstance().uploadError(e)
            latch.countDown()
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        Log.e("BgView", Thread.currentThread().name + ":Glide onLoadFailed path:$path")
        latch.countDown()
        view.loading.set(false)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        val msg = "Glide onLoadCleared path:$path"
        a_2.s(
            Thread.currentThread().name, ":", msg, "BgView"
        )
    }
}
