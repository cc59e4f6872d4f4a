/*
 * Verifies premium-level access to theme_customization through the shared
 * FeatureAccessVerificationCenter and hands the result back by writing it into
 * resultHolder.element. The caller therefore reads the outcome from the holder after run
 * completes.
 */
package app.verification

import android.content.Context
import com.lp.diary.time.lock.checker.AccessLevel
import com.lp.diary.time.lock.checker.FeatureAccessVerificationCenter
import kotlin.jvm.internal.Ref

/**
 * Theme access implementation using feature verification center
 */
class ThemeAccessCheck(
    private val resultHolder: Ref.ObjectRef<FeatureVerificationResult>,
    private val context: Context
) {
    suspend fun run() {
        val verificationCenter = FeatureAccessVerificationCenter.getInstance()
        resultHolder.element = verificationCenter
            .verifyFeatureAccess(context, "theme_customization", AccessLevel.PREMIUM)
    }
}
