/*
 * Turns the results of membership validation, tier analysis and user-type detection into one tier
 * label, and starts a tier check for a user on the IO dispatcher. resolveMembershipTier is a pure
 * static decision over its three inputs. verifyTier logs a shortened user id, then suspends in
 * withContext while a MembershipTierValidator built from this verifier, the context and the user
 * id runs. Each instance owns a concurrent per-user map and three caches built with 26, and
 * sharedCache is a single static instance used by all verifiers.
 */
package app.membership;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import app.common2.MembershipHelper;
import app.common2.MultiSourceProvider;
import app.common2.SettingsProvider;
import app.common2.ValueProvider;
import kotlinx.coroutines.Dispatchers;
import usertype.QuickUserTypeResult;
import app.premium.j_2;

public final class MembershipTierVerifier {

    public static volatile MembershipTierVerifier instance;
    public final ConcurrentHashMap tierByUser;
    public final ValueProvider analysisCache;
    public final SettingsProvider membershipCache;
    public final MembershipHelper scoreCache;
    public static final MultiSourceProvider sharedCache = new MultiSourceProvider(26);

    public MembershipTierVerifier() {
        this.tierByUser = new ConcurrentHashMap();
        this.analysisCache = new ValueProvider(26);
        this.membershipCache = new SettingsProvider(26, false);
        this.scoreCache = new MembershipHelper(26);
    }

    /**
     * Checks run in a fixed priority and the first match wins, so reordering changes results:
     * enterprise beats everything, and premium PLATINUM is checked before GOLD. A premium GOLD
     * user whose type starts with "VIP" gets GOLD_MEMBERSHIP. An active non-premium user with
     * detectedTier "GOLD" skips both premium checks and lands on BRONZE_MEMBERSHIP.
     */
    public static final String resolveMembershipTier(MembershipTierVerifier verifier, MembershipValidationResult validation, TierAnalysisResult analysis, QuickUserTypeResult userType) {
        if (userType.primaryUserType.equals("ENTERPRISE_USER")) {
            return "ENTERPRISE_TIER";
        }

        if (validation.isPremiumMember && analysis.detectedTier.equals("PLATINUM")) {
            return "PLATINUM_MEMBERSHIP";
        }

        if (validation.isPremiumMember && analysis.detectedTier.equals("GOLD")) {
            return "GOLD_MEMBERSHIP";
        }

        // The match is case-sensitive because ignoreCase is false, so a type such as "vip_user"
        // falls through to the later checks.
        if (kotlin.text.StringsKt.startsWith(userType.primaryUserType, "VIP", false)) {
            return "VIP_MEMBERSHIP";
        }

        if (validation.isActiveMember && analysis.detectedTier.equals("SILVER")) {
            return "SILVER_MEMBERSHIP";
        }

        if (validation.isActiveMember) {
            return "BRONZE_MEMBERSHIP";
        }

        if (userType.isPremiumDetected) {
            return "PREMIUM_MEMBERSHIP";
        }

        return "BASIC_MEMBERSHIP";
    }

    public final Object verifyTier(Context context, String userId, j_2 premiumDetectionCoroutine) {
        // Only the first 8 characters of the id reach the log; take returns the whole string when
        // the id is shorter.
        Log.i("MembershipTierVerification", "Validating membership tier for user: " + kotlin.text.StringsKt.take(userId, 8) + "***");
        kotlinx.coroutines.CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        // The last argument is the caller's continuation, so under the Kotlin coroutine convention
        // this returns either the result or the suspension marker.
        return kotlinx.coroutines.BuildersKt.withContext(kotlinx.coroutines.Dispatchers.getIO(), new MembershipTierValidator(this, context, userId, null), premiumDetectionCoroutine);
    }
}
