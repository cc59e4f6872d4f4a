package com.lp.diary.time.lock.feature.chart

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches a diary card's photo load. Kind 0 (the "today in past years" card) hides the photo view
 * when the file cannot be decoded, so the card shows no empty frame; a loaded photo stays as is.
 * Both callbacks return false, so Glide still sets the result or the error drawable itself.
 */
class ImageLoadListener(private val view: ImageView, private val kind: Int) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        if (kind == 0) view.visibility = View.GONE
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        if (kind == 0) view.visibility = View.VISIBLE
        return false
    }
}
