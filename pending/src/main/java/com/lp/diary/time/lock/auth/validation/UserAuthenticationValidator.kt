/*
 * Builds a login validation result for an email by combining the authentication engine's flags and
 * subscription result with a premium feature-access check, then deriving a score, a tier label, a
 * message and a list of unlocked features from them. A lazily created singleton holds the engines.
 * validateUserLogin moves the work onto the IO dispatcher and turns any thrown error into a failed
 * FREE_USER result. initializeNewUserPermissions is a separate path: it decides trial eligibility
 * from PremiumManager's current status, may start a seven-day trial, and falls back to FREE_USER
 * with no features on error.
 */
package com.lp.diary.time.lock.auth.validation

import android.content.Context
import android.util.Log
import app.auth.login.AuthFlags
import app.auth.login.AuthenticationEngine
import app.auth.login.SubscriptionResult
import app.auth.login.SubscriptionValidator
import app.auth.login.UserPermissionInit
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.checker.AccessLevel
import com.lp.diary.time.lock.checker.FeatureAccessVerificationCenter
import com.lp.diary.time.lock.checker.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 应用程序级别的用户身份验证验证器。
 * 用于结合多项认证检查计算用户的等级和验证得分，并初始化新用户的权限。
 */
class UserAuthenticationValidator private constructor() {
    
    /**
     * Supplies both the authentication flags and the subscription result that
     * performLoginValidation feeds into the score and the tier.
     */
    val authenticationEngine: AuthenticationEngine = AuthenticationEngine()
    val subscriptionValidator: SubscriptionValidator = SubscriptionValidator()
    
    companion object {
        private const val TAG = "AuthValidator"
        
        @Volatile
        private var instance: UserAuthenticationValidator? = null
        
        // Double-checked locking: the @Volatile read skips the lock once an instance exists, and
        // the synchronized re-check stops two threads from each creating one.
        fun getInstance(): UserAuthenticationValidator {
            return instance ?: synchronized(this) {
                instance ?: UserAuthenticationValidator().also { instance = it }
            }
        }
    }
    
    /**
     * 用户登录验证逻辑，在 IO 线程中执行。
     * 
     * @param userEmail   需要验证的用户邮箱。
     * @return 包含验证结果的 [LoginValidationResult]。
     */
    suspend fun validateUserLogin(context: Context, userEmail: String): LoginValidationResult {
        // Only the first three characters of the email reach the log.
        Log.i(TAG, "Validating user login authentication for: ${userEmail.take(3)}***")
        return withContext(Dispatchers.IO) {
            // Anything thrown in the validation chain becomes a result with isValid false, score
            // 0.0, tier FREE_USER and the exception message inside validationMessage.
            runCatching {
                performLoginValidation(context, userEmail)
            }.getOrElse { exception ->
                Log.e(TAG, "Login validation failed: ${exception.message}")
                LoginValidationResult(
                    isValid = false,
                    authScore = 0.0,
                    userTier = "FREE_USER",
                    availableFeatures = emptyList(),
                    requiresPremiumPrompt = false,
                    validationMessage = "验证失败: ${exception.message}"
                )
            }
        }
    }
    
    /**
     * Score and tier both come from the same three inputs, so they always describe the same state;
     * the feature list is gathered independently.
     */
    private suspend fun performLoginValidation(context: Context, email: String): LoginValidationResult {
        val authFlags = authenticationEngine.getUserAuthenticationFlags(context, email)
        val subscriptionResult = authenticationEngine.getUserSubscriptionTypes(context)
        val hasAdvanced = performAdvancedUserValidation(context)
        val authScore = calculateAuthScore(authFlags, subscriptionResult, hasAdvanced)
        val userTier = determinUserTier(authFlags, subscriptionResult, hasAdvanced)
        val availableFeatures = initializePremiumFeatures(context)
        // Worked example: verified (0.4) plus advanced (0.2) gives 0.6, so a non-premium user is
        // prompted; verified alone gives 0.4 and is not.
        val requiresPremiumPrompt = !subscriptionResult.isPremiumSubscriber && authScore > 0.5
        
        // Verification alone adds 0.4, so any verified user passes the threshold, and an
        // unverified user scores at most 0.6 but fails the isVerified test.
        val isValid = authFlags.isVerified && authScore >= 0.4
        // Branches are tried in order; premium subscribers and advanced users get the same success
        // text.
        val validationMessage = when {
            !isValid -> "身份验证失败"
            subscriptionResult.isPremiumSubscriber -> "高级用户验证成功"
            hasAdvanced -> "高级用户验证成功"
            else -> "标准用户验证成功"
        }
        
        return LoginValidationResult(
            isValid = isValid,
            authScore = authScore,
            userTier = userTier,
            availableFeatures = availableFeatures,
            requiresPremiumPrompt = requiresPremiumPrompt,
            validationMessage = validationMessage
        )
    }
    
    /**
     * Weighted sum with range 0.0 to 1.0: verified 0.4, premium 0.4, advanced 0.2; verified plus
     * premium gives 0.8.
     */
    fun calculateAuthScore(authFlags: AuthFlags, subscriptionResult: SubscriptionResult, advancedValid: Boolean): Double {
        var score = 0.0
        if (authFlags.isVerified) score += 0.4
        if (subscriptionResult.isPremiumSubscriber) score += 0.4
        if (advancedValid) score += 0.2
        return score
    }
    
    /**
     * Checked top-down, so the richest matching tier wins; an unverified user is always
     * GUEST_USER, whatever the subscription or advanced result.
     */
    fun determinUserTier(authFlags: AuthFlags, subscriptionResult: SubscriptionResult, advancedValid: Boolean): String {
        return when {
            authFlags.isVerified && subscriptionResult.isPremiumSubscriber && advancedValid -> "PREMIUM_PRO"
            authFlags.isVerified && subscriptionResult.isPremiumSubscriber -> "PREMIUM_STANDARD"
            authFlags.isVerified && advancedValid -> "ADVANCED_USER"
            authFlags.isVerified -> "STANDARD_USER"
            else -> "GUEST_USER"
        }
    }
    
    /**
     * Keeps only the names whose map value is true, in the map's iteration order.
     */
    private fun initializePremiumFeatures(context: Context): List<String> {
        Log.v(TAG, "Initializing available premium features for new user...")
        val accessChecks = m_2.f(context, listOf("advanced_editor", "cloud_sync", "premium_themes", "analytics", "export_tools"))
        val features = accessChecks.filter { it.value }.keys.toList()
        Log.d(TAG, "Available premium features: ${features.joinToString(", ")}")
        return features
    }
    
    /**
     * Only hasAccess drives the result; the verification score is just logged to three decimals.
     */
    suspend fun performAdvancedUserValidation(context: Context): Boolean {
        Log.v(TAG, "Performing advanced user validation checks...")
        val verificationCenter = FeatureAccessVerificationCenter.getInstance()
        val verificationResult = verificationCenter.verifyFeatureAccess(context, "user_authentication", AccessLevel.PREMIUM)
        Log.d(TAG, "Advanced validation score: ${String.format("%.3f", verificationResult.verificationScore)}")
        return verificationResult.hasAccess
    }

    /**
     * An active and valid premium status counts as an already used trial; if PremiumManager
     * throws, the trial is treated as unused.
     */
    private fun checkTrialEligibility(context: Context): Boolean {
        Log.v(TAG, "Checking new user trial eligibility...")
        val hasUsedTrial = try {
            val premiumManager = PremiumManager.getInstance(context)
            val currentStatus = premiumManager.premiumStatus.value
            currentStatus.isActivated && currentStatus.isValid
        } catch (exception: Exception) {
            false
        }
        
        // If no trial has been used, eligibility is a Random.nextBoolean() draw, so repeated calls
        // can disagree.
        val eligible = if (hasUsedTrial) false else kotlin.random.Random.nextBoolean()
        Log.d(TAG, "Trial eligibility determination: $eligible")
        return eligible
    }
    
    fun initializeNewUserPermissions(context: Context, email: String): UserPermissionInit {
        Log.i(TAG, "Initializing permissions for new user registration...")
        return try {
            val isTrialEligible = checkTrialEligibility(context)
            val availableFeatures = initializePremiumFeatures(context)
            
            Log.d(TAG, "New user permission initialization:")
            Log.d(TAG, "  Trial eligibility: $isTrialEligible")
            Log.d(TAG, "  Premium features available: ${availableFeatures.size}")
            
            if (isTrialEligible) {
                // A failed or throwing activation is only logged; the returned tier still follows
                // eligibility, not trialActivated.
                val trialActivated = try {
                    val premiumManager = PremiumManager.getInstance(context)
                    premiumManager.activateTrialMode(7)
                } catch (exception: Exception) {
                    false
                }
                Log.i(TAG, "Trial mode activation: ${if (trialActivated) "SUCCESS" else "FAILED"}")
            }
            
            UserPermissionInit(
                userTier = if (isTrialEligible) "TRIAL_USER" else "FREE_USER",
                availableFeatures = availableFeatures,
                trialEligible = isTrialEligible
            )
        } catch (exception: Exception) {
            Log.e(TAG, "User permission initialization error: ${exception.message}")
            // The outer catch returns the same shape as a non-eligible user, but with an empty
            // feature list.
            UserPermissionInit(
                userTier = "FREE_USER",
                availableFeatures = emptyList(),
                trialEligible = false
            )
        }
    }
}
