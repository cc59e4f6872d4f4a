package app.ui.graphics

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.tips.TipsListener
import app.tips.TipsTarget
import kotlin.math.hypot
import kotlin.math.max

/**
 * One guide tip drawn over the activity: the screen dimmed, a ring of the tip's highlight colour
 * round a circle of its circle colour holding its view, and the title and description below (or
 * above) it. A tap inside the circle counts as a tap on the target; a tap elsewhere dismisses the
 * tip when it is cancelable.
 */
internal class TipsOverlay private constructor(
    activity: Activity,
    private val tip: TipsTarget,
    private val listener: TipsListener?,
    private val onDone: () -> Unit
) : FrameLayout(activity) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val targetBounds = Rect()
    private var done = false

    init {
        setWillNotDraw(false)
        isClickable = true
        val density = resources.displayMetrics.density
        val texts = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (24 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        texts.addView(TextView(activity).apply {
            text = tip.title
            setTextColor(colorOf(tip.titleColor, Color.WHITE))
            alpha = tip.titleAlpha
            typeface = tip.titleTypeface
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        })
        texts.addView(TextView(activity).apply {
            text = tip.description
            setTextColor(colorOf(tip.descriptionColor, Color.WHITE))
            alpha = tip.textAlpha
            typeface = tip.descTypeface
            setTextSize(TypedValue.COMPLEX_UNIT_SP, tip.descTextSize.toFloat())
        })
        addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    // Colour fields of a tip hold colour resource ids; 0 means the default.
    private fun colorOf(resId: Int, default: Int): Int =
        if (resId == 0) default else try {
            ContextCompat.getColor(context, resId)
        } catch (e: Exception) {
            default
        }

    private fun radius(): Float =
        max(tip.circleRadius * resources.displayMetrics.density,
            hypot(targetBounds.width().toFloat(), targetBounds.height().toFloat()) / 2f)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val view = tip.view
        if (view != null) {
            view.getGlobalVisibleRect(targetBounds)
            val origin = IntArray(2)
            getLocationOnScreen(origin)
            targetBounds.offset(-origin[0], -origin[1])
        }
        val texts = getChildAt(0)
        val r = radius().toInt()
        // The text goes below the circle when there is room, otherwise above it.
        val below = targetBounds.centerY() + r
        val y = if (below + texts.measuredHeight <= bottom - top) below
        else max(0, targetBounds.centerY() - r - texts.measuredHeight)
        texts.layout(0, y, right - left, y + texts.measuredHeight)
    }

    // The callers pass the theme's weekday colour, which ThemeVariant gives as a colour resource
    // id of this app (0x7f06....) and the night themes as a colour.
    private fun highlight(): Int =
        if (tip.highlightColor ushr 16 == 0x7f06) colorOf(tip.highlightColor, Color.DKGRAY) else tip.highlightColor

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.argb(180, 0, 0, 0))
        val view = tip.view
        if (view != null) {
            paint.color = highlight()
            paint.alpha = 230
            canvas.drawCircle(targetBounds.exactCenterX(), targetBounds.exactCenterY(), radius() * 1.6f, paint)
            paint.color = colorOf(tip.circleColor, Color.WHITE)
            paint.alpha = 255
            canvas.drawCircle(targetBounds.exactCenterX(), targetBounds.exactCenterY(), radius(), paint)
            // The target itself shows in its circle, over the dimmed screen.
            canvas.save()
            canvas.translate(targetBounds.left.toFloat(), targetBounds.top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_UP) return true
        val inside = tip.view != null &&
            hypot(event.x - targetBounds.exactCenterX(), event.y - targetBounds.exactCenterY()) <= radius()
        if (inside) {
            listener?.onTipsClicked()
            if (tip.dismissOnTargetClick) dismiss()
        } else if (tip.cancelable) {
            dismiss()
        }
        return true
    }

    private fun dismiss() {
        if (done) return
        done = true
        (parent as ViewGroup?)?.removeView(this)
        listener?.onTargetDismissed(tip)
        onDone()
    }

    companion object {
        /** Shows [tip] over [activity]; [onDone] runs after it is dismissed. */
        fun show(activity: Activity, tip: TipsTarget, listener: TipsListener?, onDone: () -> Unit) {
            val decor = activity.window?.decorView as ViewGroup? ?: run {
                onDone()
                return
            }
            val overlay = TipsOverlay(activity, tip, listener, onDone)
            decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener?.onTargetShown(tip)
        }
    }
}
