/*
 * A clickable text span that runs the given action when tapped and draws its text in a fixed
 * colour, without underline.
 */
package app.china

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ColorLinkSpan(
    val color: Int,
    val action: () -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        // 设置字体颜色
        ds.color = color
        // 去除下划线
        ds.isUnderlineText = false
    }
}
