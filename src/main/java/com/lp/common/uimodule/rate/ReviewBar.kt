package com.lp.common.uimodule.rate

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import java.util.EnumMap

/** How a star of a [ReviewBar] is drawn: fully, half or not reached by the rating. */
enum class RatingStar { FILL, HALF, EMPTY }

/**
 * A row of [starCount] stars (the rating dialog's bar, dialog_rating_binder.xml). Tapping the
 * n-th star sets the rating to n and tells the listener; each star shows the drawable that
 * [starDrawables] holds for its state. Changing [starDrawables] or [starScaleType] takes effect on
 * [refreshStars], which rebuilds the stars.
 */
class ReviewBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told of every rating the user picks. */
    fun interface OnRatingChangeListener {
        fun onRatingChanged(bar: ReviewBar, rating: Float)
    }

    var starCount: Int = 5

    var rating: Float = 0f
        private set

    var starScaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    val starDrawables: MutableMap<RatingStar, Drawable> = EnumMap(RatingStar::class.java)

    private var listener: OnRatingChangeListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        refreshStars()
    }

    fun setListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    /** Rebuilds the star views from [starCount], [starScaleType] and [starDrawables]. */
    fun refreshStars() {
        removeAllViews()
        val size = (40 * resources.displayMetrics.density).toInt()
        for (index in 1..starCount) {
            val star = ImageView(context)
            star.scaleType = starScaleType
            star.contentDescription = index.toString()
            star.setOnClickListener { setRating(index.toFloat()) }
            addView(star, LayoutParams(0, size, 1f))
        }
        updateStars()
    }

    /** Sets the rating (clamped to 0..[starCount]), redraws the stars and tells the listener. */
    fun setRating(value: Float) {
        rating = value.coerceIn(0f, starCount.toFloat())
        updateStars()
        listener?.onRatingChanged(this, rating)
    }

    private fun updateStars() {
        for (index in 0 until childCount) {
            val state = when {
                index + 1 <= rating -> RatingStar.FILL
                index + 0.5f <= rating -> RatingStar.HALF
                else -> RatingStar.EMPTY
            }
            (getChildAt(index) as ImageView).setImageDrawable(starDrawables[state])
        }
    }
}
