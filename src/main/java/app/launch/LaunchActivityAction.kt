/*
 * Callable for the launch screen that picks its action from the index it was built with when
 * invoked. Depending on the index, it checks privacy consent, opens a policy page, saves launch
 * flags and moves the pager, or starts onboarding and closes the launch screen.
 */
package app.launch

import android.content.Intent
import android.util.Log
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.util7.AppUtils
import layout.PreferenceFactory

class LaunchActivityAction(private val activity: LaunchActivity, private val index: Int) :
    () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                // Logs privacyDialogShown under the label hadShowGuide, along with hadShowLaunch
                // and the thread name, before the consent check runs.
                val stringBuilder = StringBuilder().append("stepAllEnd hadShowGuide:")
                val launchActivity =
                    activity
                val stringBuilder2 = launchActivity.privacyDialogShown
                val stringBuilder3 = stringBuilder.append(stringBuilder2).append("  hadGoNext:").append(launchActivity.hadShowLaunch)
                Log.i("splash", java.lang.Thread.currentThread().name + ":" + stringBuilder3)
                activity.checkPrivacyConsent()
            }

            1 -> {
                val launchActivity = activity
                // Indexes 1 and 2 open the same page class and differ only in the CONTENT_TYPE
                // extra.
                val intent = Intent(launchActivity, OnlineLongTextPageActivity::class.java)
                intent.putExtra("CONTENT_TYPE", "POLICY_PRIVACY")
                launchActivity.startActivity(intent)
            }

            2 -> {
                val launchActivity = activity
                val intent2 = Intent(launchActivity, OnlineLongTextPageActivity::class.java)
                intent2.putExtra("CONTENT_TYPE", "POLICY_USER")
                launchActivity.startActivity(intent2)
            }

            3 -> {
                // Create the preferences store on first use
                if (PrefsStore.instance == null) {
                    val appContext = AppContextProvider.getAppContext()
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, appContext.applicationContext, appContext.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                // Before each write, the store is created if instance is still null, so both flags
                // are saved through a ready store.
                PrefsStore.putBoolean2("hadShowLaunch", true)
                if (PrefsStore.instance == null) {
                    val appContext = AppContextProvider.getAppContext()
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.create(0, appContext.applicationContext, appContext.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.putBoolean2("SHOW_TITLE_INPUT", true)
                // Paging happens only after both flags are saved.
                activity.scrollToPage(1)
            }

            // Indexes 4 to 6 map to pages 2 to 4.
            4 -> activity.scrollToPage(2)
            5 -> activity.scrollToPage(3)
            6 -> activity.scrollToPage(4)
            else -> {
                val launchActivity2 = activity
                val startIntent = Intent(launchActivity2, OnboardingThemeActivity::class.java)
                // True for the backup-diary action, or for a VIEW intent whose data scheme is
                // content or file. A VIEW intent with an https scheme gives false, and so does a
                // VIEW intent with no data, since null is not in the list.
                val isOpenData =
                    launchActivity2.intent.action == "com.lp.diary.time.lock.action.BACKUP_DIARY" || ((launchActivity2.intent.action == "android.intent.action.VIEW"
                            ) && launchActivity2.intent.data?.scheme in listOf("content", "file"))
                startIntent.putExtra("extra_open_data_management", isOpenData)
                // Runs before startActivity, so whatever it puts on startIntent is in place when
                // the intent is sent.
                AppUtils.copyViewIntent(
                    launchActivity2.intent,
                    startIntent
                )
                launchActivity2.startActivity(startIntent)
                // Finishing takes the launch screen off the back stack, so Back from onboarding
                // does not return to it.
                launchActivity2.finish()
            }
        }
    }
}
