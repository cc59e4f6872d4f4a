package toast

import android.view.View
import com.lp.diary.time.lock.application.LockTimeApplication

/** Makes the view that a short message (toast) shows in. */
interface MessageViewFactory {
    fun createView(application: LockTimeApplication): View
}
