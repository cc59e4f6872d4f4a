package app.dialog4

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * The review request after a five-star rating (RatingDialogAction): opens the app's page in the
 * store app, as the mine tab's rate card does. With no store app the start throws
 * ActivityNotFoundException, which the caller turns into a toast.
 */
object ReviewRequester {
    @JvmStatic
    fun requestReview(activity: Activity, @Suppress("UNUSED_PARAMETER") reviewFlag: Boolean) {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        )
    }
}
