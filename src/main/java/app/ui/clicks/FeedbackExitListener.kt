/*
 * On click, sends the typed message as a feedback email to a recipient read from string resources
 * when sendEmail is false, then always finishes the activity.
 */
package app.ui.clicks

import android.view.View
import android.widget.EditText
import com.lp.common.uimodule.feedback.FeedBackActivity
import app.common.AppUtils

class FeedbackExitListener(
    val sendEmail: Boolean,
    val activity: FeedBackActivity,
    val messageInput: EditText
) : View.OnClickListener {
    override fun onClick(view: View) {
        val anchor = activity

        if (!sendEmail) {
            val recipient = anchor.resources.getString(2131951691)
            val draft = messageInput.text.toString()
            AppUtils.sendFeedbackEmail(anchor, recipient, draft)
        }

        anchor.finish()
    }
}
