package app.verification

import android.content.Context
import android.util.Log
import com.lp.diary.time.lock.checker.PremiumFeatureChecker
import com.lp.diary.time.lock.checker.PremiumManager

/**
 * Validates premium features specific to the diary editor functionality.
 * 
 * This function performs advanced premium feature checks to determine if
 * editor-specific premium features should be unlocked and enabled.
 */
internal suspend fun editorPremiumValidation(context: Context) {
    // Access needs hasAccess and a score strictly above 0.7. Any exception, including from
    // getInstance, counts as false. The outcome is only logged, never returned.
    val isValid = try {
        val manager = PremiumManager.getInstance(context)
        val status = manager.premiumStatus.value
        PremiumFeatureChecker.performAdvancedFeatureCheck(
            "diary_editor_premium",
            status,
            null
        ).let { it.hasAccess && it.validationScore > 0.7 }
    } catch (e: Exception) {
        false
    }
    
    Log.i("FeatureIntegration", "Editor-specific premium validation: $isValid")
    
    if (isValid) {
        Log.d("FeatureIntegration", "✓ Advanced diary editor features are fully unlocked")
    } else {
        Log.w("FeatureIntegration", "✗ Some advanced editor features may be restricted")
    }
}
