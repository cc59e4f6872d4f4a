/*
 * Animates a book cover between a source rectangle and the cover position inside a BookReaderView,
 * using an overlay added on top of hostLayout. The calls run in order: attachToHost inserts the
 * overlay and moves sourceView into it, prepareFromTransition measures the target cover and sizes
 * the layers, then animateTo runs an animator from the current progress. applyProgress maps a
 * value from 0 to 1 onto scale, translation and the fades. detach undoes all of this. A size
 * change or a hidden window also forces detach, and onFinished runs then only if callbackEnabled
 * is set.
 */
package app.notebook.ui

import android.animation.ValueAnimator
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.math.roundToInt
import app.util6.ArchiveUtils
import dev.obtafen.ui.CoverImageView
import dev.obtafen.ui.CoverPreviewShadow
import kotlin.math.abs
import ui.animator.SwitchAnimatorUpdateListener

class CoverTransitionView(
    @JvmField val hostLayout: FrameLayout,
    val sourceCover: CoverImageView,
    val sourceRect: RectF,
    val sourceView: View,
    val title: String
) : FrameLayout(hostLayout.context) {

    /**
     * Holds both shadows and the cover copy so that a single scale and translation moves all of
     * them together; coverImage is added last and draws on top.
     */
    val movingLayer = FrameLayout(context)
    val targetShadow = CoverPreviewShadow(context)
    val sourceShadow = CoverPreviewShadow(context)
    val coverImage = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_XY
    }
    /**
     * Host size captured at construction; onSizeChanged aborts the transition when the overlay's
     * size stops matching these values.
     */
    val hostWidth = hostLayout.width
    val hostHeight = hostLayout.height
    /**
     * Saved so detach can restore the layer type that attachToHost replaces with a hardware layer.
     */
    val sourceLayerType = sourceView.layerType
    /**
     * Target cover bounds in hostLayout coordinates. applyProgress divides by its width, so
     * prepareFromTransition must return true before the first progress update.
     */
    var targetRect = RectF()
    /**
     * Last applied progress; animateTo starts from here, so reversing mid-flight continues from
     * the current position.
     */
    var progress = 0f
    @JvmField var callbackEnabled = false
    var animator: ValueAnimator? = null
    @JvmField var transitionHost: BookReaderView? = null
    @JvmField var preDrawListener: ViewPreDrawListener? = null
    var onFinished: (() -> Unit)? = null

    init {
        importantForAccessibility = 4
        isClickable = false
        isFocusable = false
        clipChildren = false
        addView(movingLayer)
        movingLayer.clipChildren = false
        movingLayer.addView(sourceShadow)
        movingLayer.addView(targetShadow)
        movingLayer.addView(coverImage)
    }

    /**
     * Duration scales with the distance left. Opening from 0.25 to 1 gives 280 × 0.75 = 210 ms;
     * closing from 1 to 0 gives 220 ms; no distance gives 0 ms.
     */
    fun animateTo(
        targetValue: Float
    ) {
        // Listeners are removed before cancel so the replaced animation's cancel and end callbacks
        // never reach its CoverAnimatorListener.
        val experimentalFlag = animator
        if (experimentalFlag != null) {
            experimentalFlag.removeAllListeners()
        }
        val experimentalFlag2 = animator
        if (experimentalFlag2 != null) {
            experimentalFlag2.cancel()
        }
        animator = null
        val animator = ValueAnimator.ofFloat(progress, targetValue)
        // Opening runs slightly longer than closing, scaled by the remaining distance
        animator.duration = (
            (
                if (targetValue == 1.0F) {
                    280F
                } else {
                    220F
                }
                ) * abs(targetValue - progress)
            ).toLong()
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener(SwitchAnimatorUpdateListener(3, this))
        animator.addListener(CoverAnimatorListener(this, targetValue))
        this.animator = animator
        animator.start()
    }

    /**
     * Moves sourceView under this overlay at index 0, below movingLayer, filling it. The parent
     * check keeps a repeated call from removing and re-adding it.
     */
    fun attachToHost() {
        if (sourceView.parent != this) {
            sourceView.parent?.let { parent ->
                (parent as? ViewGroup)?.removeView(sourceView)
            }
            addView(sourceView, 0, LayoutParams(-1, -1))
        }
        // The original cover keeps its space while its copy moves.
        sourceCover.visibility = View.INVISIBLE
        // sourceView renders through a hardware layer while its alpha is faded; detach puts back
        // sourceLayerType.
        sourceView.setLayerType(2, null)
        hostLayout.addView(
            this,
            LayoutParams(-1, -1)
        )
        // Measures exactly to the host size and lays out at once, so the overlay has its final
        // bounds without waiting for the next layout pass.
        measure(
            MeasureSpec.makeMeasureSpec(hostLayout.width, 1073741824),
            MeasureSpec.makeMeasureSpec(hostLayout.height, 1073741824)
        )
        layout(0, 0, hostLayout.width, hostLayout.height)
    }

    /**
     * Teardown that can run at any point. It clears onFinished and callbackEnabled so later size
     * or visibility events do nothing more, and it hands null progress to the host before dropping
     * the reference.
     */
    fun detach() {
        val experimentalFlag = animator
        if (experimentalFlag != null) {
            experimentalFlag.removeAllListeners()
        }
        val experimentalFlag2 = animator
        if (experimentalFlag2 != null) {
            experimentalFlag2.cancel()
        }
        animator = null
        val experimentalFlag3 = preDrawListener
        if (experimentalFlag3 != null) {
            transitionHost?.let { host ->
                val viewTreeObserver = host.viewTreeObserver
                if (viewTreeObserver != null && viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(experimentalFlag3)
                }
            }
        }
        preDrawListener = null
        transitionHost?.setCoverTransitionProgress(null)
        transitionHost = null
        onFinished = null
        callbackEnabled = false
        sourceCover.visibility = View.VISIBLE
        sourceView.alpha = 1.0F
        sourceView.setLayerType(sourceLayerType, null)
        if (sourceView.parent == this) {
            removeView(sourceView)
        }
        hostLayout.removeView(this)
    }

    fun prepareFromTransition(
        host: BookReaderView
    ): Boolean {
        // Converts window positions into hostLayout coordinates by subtraction. For example, a
        // cover at window (100, 300) in a host at (0, 80) gives a rect with left 100 and top 220.
        val coverImageView = host.transitionCover
        val location = IntArray(2)
        val array2 = IntArray(2)
        coverImageView.getLocationInWindow(location)
        hostLayout.getLocationInWindow(array2)
        targetRect = RectF(
            (location[0] - array2[0]).toFloat(),
            (location[1] - array2[1]).toFloat(),
            (location[0] - array2[0] + coverImageView.width).toFloat(),
            (location[1] - array2[1] + coverImageView.height).toFloat()
        )
        // On failure targetRect has already been replaced, but no child is resized and no drawable
        // is set.
        if (targetRect.isEmpty || coverImageView.drawable == null) {
            return false
        }
        coverImage.setImageDrawable(coverImageView.drawable)
        // Extra room around the cover so the shadow is not clipped
        val edgeInset = (targetRect.width() * 0.3F).roundToInt()
        movingLayer.layoutParams = LayoutParams(
            targetRect.width().toInt() + edgeInset * 2,
            targetRect.height().toInt() + edgeInset * 2
        ).apply {
            leftMargin = targetRect.left.toInt() - edgeInset
            topMargin = targetRect.top.toInt() - edgeInset
        }
        targetShadow.layoutParams = LayoutParams(-1, -1)
        coverImage.layoutParams = LayoutParams(
            targetRect.width().toInt(),
            targetRect.height().toInt()
        ).apply {
            leftMargin = edgeInset
            topMargin = edgeInset
        }
        targetShadow.updateShadow(
            RectF(
                edgeInset.toFloat(),
                edgeInset.toFloat(),
                (targetRect.width() + edgeInset),
                (targetRect.height() + edgeInset)
            ),
            sourceCover.usesLightCover
        )
        // The source shadow gets its own inset and is centered in movingLayer by gravity 17
        // (center).
        val edgeInset2 = (sourceRect.width() * 0.3F).roundToInt()
        sourceShadow.layoutParams = LayoutParams(
            sourceRect.width().roundToInt() + edgeInset2 * 2,
            sourceRect.height().roundToInt() + edgeInset2 * 2,
            17
        )
        sourceShadow.updateShadow(
            RectF(
                edgeInset2.toFloat(),
                edgeInset2.toFloat(),
                (sourceRect.width() + edgeInset2),
                (sourceRect.height() + edgeInset2)
            ),
            sourceCover.usesLightCover
        )
        // This cancels the layer's starting scale. With source width 100 and target width 200,
        // this scale is 2 and the layer starts at 0.5, so the source shadow first appears at
        // source size. Height uses the width ratio too.
        sourceShadow.scaleX = targetRect.width() / sourceRect.width()
        sourceShadow.scaleY = sourceShadow.scaleX
        return true
    }

    fun applyProgress(targetValue: Float) {
        // Picks up a newer drawable on the host's cover so the copy keeps matching it during the
        // animation.
        transitionHost?.let { host ->
            val coverImageView = host.transitionCover
            if (coverImageView != null) {
                val drawable = coverImageView.drawable
                if (drawable != null && coverImage.drawable != drawable) {
                    coverImage.setImageDrawable(drawable)
                }
            }
        }
        progress = targetValue
        // Scale from the source cover size (0) up to the target cover size (1)
        val experimentalFlag = (sourceRect.width() / targetRect.width()) + (
            (1.0F -
                (sourceRect.width() / targetRect.width())
            ) * targetValue
            )
        movingLayer.scaleX = experimentalFlag
        movingLayer.scaleY = experimentalFlag
        // At p = 0 this offsets the layer onto the source cover's center; at p = 1 the offset is
        // zero.
        movingLayer.translationX = (sourceRect.centerX() -
            targetRect.centerX()
            ) * (1.0F - targetValue)
        movingLayer.translationY = (sourceRect.centerY() -
            targetRect.centerY()
            ) * (1.0F - targetValue)
        // The original view fades out in the first half of the move, for example p = 0.25 gives
        // 0.5 and p ≥ 0.5 gives 0, while the shadows crossfade over the whole range.
        sourceView.alpha = ArchiveUtils.coerceInFloat(1.0F - 2 * targetValue, 0.0F, 1.0F)
        sourceShadow.alpha = 1.0F - targetValue
        targetShadow.alpha = targetValue
        transitionHost?.setCoverTransitionProgress(targetValue)
    }

    /**
     * Every touch is intercepted, so the children, including the moved sourceView, never receive
     * touch events while the overlay is attached.
     */
    override fun onInterceptTouchEvent(
        ev: MotionEvent
    ): Boolean = true

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // oldw > 0 skips the first layout. onFinished is read before detach, because detach clears
        // it.
        if (oldw > 0 && (w != hostWidth || h != hostHeight)) {
            val finish = if (callbackEnabled) onFinished else null
            detach()
            finish?.invoke()
        }
    }

    override fun onWindowVisibilityChanged(
        visibility: Int
    ) {
        super.onWindowVisibilityChanged(visibility)
        // Any window visibility other than 0 (visible) aborts a running transition the same way.
        if (visibility != 0 && animator != null) {
            val finish = if (callbackEnabled) onFinished else null
            detach()
            finish?.invoke()
        }
    }
}
