/*
 * Draws a check box as a circle in the quick-add screen's colors. The stock button drawable is
 * removed, and onDraw paints a ring when unchecked, or a filled disc with a tinted check icon when
 * checked. The colors are read from NotebookQuickAddActivity on every draw.
 */
package app.notebook

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.widget.CheckBox
import com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity

class CircleCheckBox(
    private val activity: NotebookQuickAddActivity
) : CheckBox(activity) {
    private val paint = Paint(1)
    /**
     * mutate() gives this view its own drawable state, so the setTint in onDraw does not recolor
     * other users of the same resource.
     */
    private val checkDrawable: Drawable = activity.getDrawable(2131231138)!!.mutate()

    init {
        // With the stock button drawable gone, the only visible mark is the circle painted in
        // onDraw.
        setButtonDrawable(null as Drawable?)
        buttonTintList = null
        setPadding(0, 0, 0, 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2.0f
        val y = height / 2.0f
        val radius = activity.dpToPx(9).toFloat()
        paint.color = NotebookQuickAddActivity.getTextColor()
        paint.strokeWidth = activity.dpToPx(1).toFloat()
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        // The radius shrinks by half of the 1 dp stroke, so the ring's outer edge stays at 9 dp
        // from the center.
        canvas.drawCircle(x, y, radius - activity.dpToPx(0.5), paint)
        if (isChecked) {
            checkDrawable.setTint(NotebookQuickAddActivity.getBackgroundColor())
            checkDrawable.setBounds(
                (x - radius).toInt(),
                (y - radius).toInt(),
                (x + radius).toInt(),
                (y + radius).toInt()
            )
            checkDrawable.draw(canvas)
        }
    }
}
