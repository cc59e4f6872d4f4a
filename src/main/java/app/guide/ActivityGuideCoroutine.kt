/*
 * Runs the guide tips check for the given activity when awaited.
 */
package app.guide

import androidx.appcompat.app.AppCompatActivity

class ActivityGuideCoroutine(private val currentActivity: AppCompatActivity) {
    suspend fun run() {
        GuideTipsManager.checkTips(currentActivity)
    }
}
