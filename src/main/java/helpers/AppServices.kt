package helpers

import android.app.Activity
import android.content.Intent
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.premium.PremiumActivity

/** The app services the diary editor asks for. */
object AppServices {
    @JvmStatic fun premium(): Premium = Premium

    /**
     * Membership as the editor sees it. It only reports the paid state the channel holds
     * (ErrorReporter.shouldBypassInit) and grants nothing.
     */
    object Premium {
        /** True only for a paying member. */
        fun shouldBypassInit(): Boolean = ErrorReporter.getInstance().shouldBypassInit()

        /** Whether this build sells premium at all. */
        fun hasPremiumFeature(): Boolean = ErrorReporter.getInstance().hasPremiumFeature()

        fun openPremiumPage(activity: Activity) {
            activity.startActivity(Intent(activity, PremiumActivity::class.java))
        }

        /** Nothing to load: this build shows no ads (ErrorReporter.canShowInterstitialAdNow is false). */
        @Suppress("UNUSED_PARAMETER")
        fun preloadInterstitialAd(activity: Activity) {
        }
    }
}
