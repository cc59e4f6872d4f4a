package app.renmedex

import android.widget.TextView
import androidx.core.view.ViewCompat

/** Helpers for the background-run guide's views. */
object ViewSupport {
    /** The guide's header text is its dialog title: marked as a heading for accessibility. */
    @JvmStatic
    fun prepare(header: TextView) {
        ViewCompat.setAccessibilityHeading(header, true)
    }
}
