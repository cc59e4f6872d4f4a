/*
 * Waits 400 ms on the IO dispatcher, then resumes in the caller's context to run the privacy
 * consent check.
 */
package app.launch

import com.lp.diary.time.lock.activity.LaunchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SplashStartCoroutine(private val activity: LaunchActivity) {

  suspend fun awaitMinimumSplash() {
    withContext(Dispatchers.IO) {
      delay(400L)
    }
    activity.checkPrivacyConsent()
  }
}
