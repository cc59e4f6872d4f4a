/*
 * Forwards a click to its action only when more than 500 units of the given TimeUnit have passed
 * since the last forwarded click.
 */
package ui.statelayout

import android.view.View
import lambdas.OneArgFunction
import java.util.concurrent.TimeUnit

internal class ThrottledClickListener(
    private val timeUnit: TimeUnit,
    private val clickAction: OneArgFunction
) : View.OnClickListener {

    private var lastClickTime: Long = 0L

    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()

        // Ignore clicks that follow the previous accepted click too closely
        if (clickTime - lastClickTime > timeUnit.toMillis(500L)) {
            lastClickTime = clickTime
            clickAction.invoke(v)
        }
    }
}
