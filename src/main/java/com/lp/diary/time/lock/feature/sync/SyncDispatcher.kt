package com.lp.diary.time.lock.feature.sync

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.update.notes.UpdateNotesSheet
import app.util5.AppUtils

/**
 * Tagged callback; [tag] picks the role and [target] holds what that role works on.
 * Tag 17: the update-notes sheet's window-insets listener. It stores the system-bar insets on the
 * sheet and pads the sheet so its content clears the navigation bar and the screen sides.
 */
class SyncDispatcher(
    private val tag: Int,
    private val target: Any,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (tag) {
            17 -> {
                val sheet = target as UpdateNotesSheet
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                sheet.topInset = bars.top
                sheet.startInset = bars.left
                sheet.endInset = bars.right
                sheet.extraBottomPadding = bars.bottom
                // Same padding as the sheet sets when it is built, now with the insets filled in.
                sheet.sheet.setPadding(sheet.startInset, 0, sheet.endInset, AppUtils.dpToPx(32) + sheet.extraBottomPadding)
            }
            else -> throw IllegalStateException("SyncDispatcher tag $tag is not an insets listener")
        }
        return insets
    }
}
