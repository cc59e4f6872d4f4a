/*
 * Sets up AboutActivity, hands false to DialogActionHandler2 as a declined sign-in, and finds the
 * dialog's title and content views through the activity window's decor view. The texts are read
 * before the activity is torn down and compared with the string resources afterwards.
 */
package app.dialog

import android.widget.TextView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.about.AboutActivity
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The two-button dialog (DialogHelper.showTwoButtonDialog), as the sign-in prompt's answer handler
 * shows it over a screen when the user declines to sign in.
 */
@RunWith(RobolectricTestRunner::class)
class TwoButtonDialogTest {

    @Test
    fun decliningTheSignInShowsTheWarningTitleAboveItsMessage() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val activity = screen.get()
        DialogActionHandler2(activity, 0).invoke(false)
        val decor = activity.window.decorView
        val title = decor.findViewById<TextView>(R.id.tv_title)!!.text.toString()
        val message = decor.findViewById<TextView>(R.id.tv_content)!!.text.toString()
        screen.pause().stop().destroy()

        // The title shows the logout warning hint, and the content shows the delete label.
        assertEquals(activity.getString(R.string.text_delete_logout_hint), title)
        assertEquals(activity.getString(R.string.label_delete), message)
    }
}
