/*
 * Looks up msg_mood_create_error and shows it through ToastHelper.showError with false as the
 * second argument.
 */
package app.mood2

import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.lp.diary.time.lock.R

internal fun showErrorToast() {
    val message: String = f.k(R.string.msg_mood_create_error)
    ToastHelper.showError(message, false)
}
