package cells

import android.graphics.Canvas
import android.graphics.Paint
import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.IHitCellView

/**
 * The hit cell that the pattern-lock screen sets while a new pattern is drawn: a centre dot and a
 * ring in primaryColor, or in secondaryColor when the pattern is wrong. kind 1 is the only kind
 * the screen builds.
 */
class HitCellView(val kind: Int) : IHitCellView {
    var primaryColor: Int = 0
    var secondaryColor: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun drawPoint(canvas: Canvas, cell: CellBean, error: Boolean) {
        paint.color = if (error) secondaryColor else primaryColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(cell.x, cell.y, cell.radius / 3f, paint)
        val stroke = cell.radius / 10f
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        canvas.drawCircle(cell.x, cell.y, cell.radius - stroke / 2f, paint)
    }
}
