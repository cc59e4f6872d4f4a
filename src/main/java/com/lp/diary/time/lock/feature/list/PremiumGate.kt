/*
 * Decides whether pageCount may still grow and, when it may not, either opens PerActivity or shows
 * a dialog. It also gives the text limit and starts PerActivity with launch extras. Every decision
 * reads ErrorReporter.getState(), and the bypassing state also consults
 * NativeLib.isTextFormattingReady(), so both gates change together when that state changes.
 */
package com.lp.diary.time.lock.feature.list

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import app.dialog.DialogHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feat.cnative.NativeLib

object PremiumGate {
    /**
     * Returns true when the page may be added and false when the user was stopped. When
     * shouldBypassInit is true the result is always true, whatever pageCount is. Otherwise the
     * limit is 4: pageCount 3 leaves 1 and passes, while pageCount 4 leaves 0 and is stopped.
     */
    fun checkPremiumLimit(context: AppCompatActivity, pageCount: Int): Boolean {
        val shouldBypassInit = ErrorReporter.getState().shouldBypassInit()

        // Only the else branch can affect the result, because the bypass branch is excluded by
        // !shouldBypassInit at the return.
        val canUseFreeLimit = if (shouldBypassInit && NativeLib.isTextFormattingReady()) {
            Int.MAX_VALUE - pageCount
        } else {
            4 - pageCount
        }

        return if (canUseFreeLimit <= 0 && !shouldBypassInit) {
            // With hasPremiumFeature true the user goes to PerActivity, started from longan's
            // topActivity rather than from context, and no dialog is shown.
            if (ErrorReporter.getState().hasPremiumFeature()) {
                val activity = com.dylanc.longan.topActivity
                activity.startActivity(Intent(activity, PerActivity::class.java).putExtras(W1_2.x()))
            } else {
                DialogHelper.showCustomDialog(
                    activity = context,
                    secondaryButtonText = f.k(com.lp.diary.time.lock.R.string.common_cancel),
                    desc = when (PremiumConfig.FeatureType.MORE_TAG_LABEL) {
                        PremiumConfig.FeatureType.MORE_PHOTO -> f.k(com.lp.diary.time.lock.R.string.premium_more_photo_per)
                        PremiumConfig.FeatureType.MORE_TAG_LABEL -> f.k(com.lp.diary.time.lock.R.string.premium_more_tag_per)
                        PremiumConfig.FeatureType.MOOD_ANALYSE -> f.k(com.lp.diary.time.lock.R.string.premium_mood_analyse_per)
                        PremiumConfig.FeatureType.TEXT_EDITOR -> f.k(com.lp.diary.time.lock.R.string.premium_text_editor_per)
                        PremiumConfig.FeatureType.AUTO_BACKUP -> f.k(com.lp.diary.time.lock.R.string.premium_auto_backup_per)
                        PremiumConfig.FeatureType.MORE_VIDEO -> f.k(com.lp.diary.time.lock.R.string.premium_more_video_per)
                        PremiumConfig.FeatureType.MORE_SOUND -> f.k(com.lp.diary.time.lock.R.string.premium_more_sound_per)
                    },
                    buttonTextColor = (ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()).adjustColor((ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()).getBaseColor()),
                    callback = null
                )
            }
            // Both the navigation path and the dialog path report false, so the caller must not
            // add the page in either case.
            false
        } else {
            true
        }
    }

    /**
     * Returns 30 only when the state bypasses init and NativeLib reports text formatting ready;
     * every other case gives 1.
     */
    fun getTextLimit(): Int {
        val propertyManager = ErrorReporter.getState()
        return if (propertyManager.shouldBypassInit()) {
            if (NativeLib.isTextFormattingReady()) 30 else 1
        } else 1
    }

    /**
     * The callers' form of startPerActivity with its defaults: [defaultMask] marks the parameters
     * left at their defaults (6 = isFromLaunch and pendingThemeId), and no values come with it.
     */
    @JvmStatic
    fun startPerActivityDefault(activity: Activity, defaultMask: Int) = startPerActivity(activity)

    /**
     * Both extras are always put: isFromLaunch defaults to false, and a null pendingThemeId is
     * stored as an empty string so that extra is never null.
     */
    fun startPerActivity(activity: Activity, isFromLaunch: Boolean = false, pendingThemeId: String? = null) {
        activity.startActivity(
            Intent(activity, PerActivity::class.java).putExtras(
                W1_2.x(
                    "isFromLaunch" to isFromLaunch,
                    "pendingThemeId" to (pendingThemeId ?: "")
                )
            )
        )
    }
}
