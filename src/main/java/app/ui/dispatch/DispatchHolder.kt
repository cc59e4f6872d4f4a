/*
 * Applies window insets as padding on the view it listens to. Both kind branches do the same, so
 * kind changes nothing. The insets are returned as received, not consumed.
 */
package app.ui.dispatch

import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.WindowInsetsCompat as WindowInsetsWrapper

class DispatchHolder(private val kind : Int): ViewListener {

    // The second argument is not used.
    constructor(kind: Int, ignored: Any?) : this(kind)

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsWrapper
    ): WindowInsetsWrapper {
        when(kind){
            16 -> {
              // Padding becomes exactly the insets for mask 135, replacing any padding set before.
              val bars = insets.getInsets(135)
              view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
              return insets
            }
            else ->  {
                val bars = insets.getInsets(135)
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                return insets
            }
        }


    }


}
