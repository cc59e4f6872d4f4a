package listener

import android.widget.Toast
import com.lp.diary.time.lock.feature.login.UserAccountManagerActivity

/**
 * The account page's buttons (UserAccountManagerActivity), by [kind]: 0 the back button and 1 the
 * exit card close the page; 3 the delete-account card only says that deleting is not offered yet.
 * The same buttons do the same on the email account page that shares the page's binding.
 */
class ActionClickListener(private val activity: UserAccountManagerActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 1 -> activity.finish()
            else -> Toast.makeText(activity, "coming soon ...", Toast.LENGTH_SHORT).show()
        }
    }
}
