package drive

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException

/** Whether [error], or one of its causes, asks the user to grant Drive access again. */
fun isGoogleDriveUserRecoverable(error: Throwable): Boolean =
    generateSequence(error) { it.cause }.take(16).any { it is UserRecoverableAuthIOException }

/** Whether [error], or one of its causes, is a Drive sign-in failure or a 401 answer. */
fun isGoogleDriveAuthorizationError(error: Throwable): Boolean =
    generateSequence(error) { it.cause }.take(16).any {
        it is GoogleAuthIOException || (it is GoogleJsonResponseException && it.statusCode == 401)
    }
