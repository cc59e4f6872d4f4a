package com.lp.diary.time.lock.checker

import android.content.Context
import android.util.Log
import app.verification.LifecycleResumeVerifier
import app.verification.StartupVerifier
import app.verification.VerificationStateSaver
import app.verification.DistributedVerificationResult
import com.google.android.gms.internal.auth.m_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Re-checks the premium verification as the application moves through its lifecycle: the full
 * sequence (distributed proxy verification plus the premium status PremiumManager holds) at start
 * and whenever a resume finds the remembered outcome stale, and a state save with a follow-up
 * check when it goes to the background. It grants nothing itself: every outcome comes from
 * PremiumManager's stored status.
 */
class ApplicationLifecycleVerificationMonitor private constructor() {

    /** Runs the follow-up checks VerificationStateSaver schedules. */
    val backgroundExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var appContext: Context? = null

    /** When the last full sequence finished; 0 before the first one. */
    @Volatile
    var lastVerificationTime: Long = 0L
        private set

    /** Whether the last full sequence confirmed an active premium status. */
    @Volatile
    var lastVerificationPassed: Boolean = false
        private set

    @Volatile
    var isInBackground: Boolean = false
        private set

    fun onApplicationStart(context: Context) {
        appContext = context.applicationContext
        isInBackground = false
        scope.launch { StartupVerifier(this@ApplicationLifecycleVerificationMonitor, context.applicationContext).run() }
    }

    fun onApplicationResume(context: Context) {
        appContext = context.applicationContext
        isInBackground = false
        scope.launch { LifecycleResumeVerifier(this@ApplicationLifecycleVerificationMonitor, context.applicationContext).run() }
    }

    /** Saves the verification state and schedules a follow-up check; nothing before a start or resume. */
    fun onApplicationBackground() {
        isInBackground = true
        val context = appContext ?: return
        VerificationStateSaver(this, context).run()
    }

    /**
     * True when a full sequence ran within QUICK_VALIDITY_MS and its outcome still matches the
     * premium status PremiumManager holds now.
     */
    suspend fun performQuickVerification(context: Context): Boolean = withContext(Dispatchers.Default) {
        val verifiedAt = lastVerificationTime
        if (verifiedAt == 0L || System.currentTimeMillis() - verifiedAt > QUICK_VALIDITY_MS) {
            false
        } else {
            m_2.e(context) == lastVerificationPassed
        }
    }

    /**
     * The full sequence: the distributed proxy verification, then PremiumManager's status. Passed
     * only when the proxies confirm premium and the stored status is active and valid.
     */
    suspend fun performStartupVerificationSequence(context: Context) {
        Log.i(TAG, "Startup verification sequence started")
        val distributed = try {
            // The Java method takes the continuation last, so Kotlin calls it as a suspend function.
            IntelligentVerificationProxySystem.INSTANCE.executeDistributedVerification(context) as DistributedVerificationResult
        } catch (e: Exception) {
            Log.w(TAG, "Distributed verification failed: ${e.message}")
            null
        }
        val premiumActive = m_2.e(context)
        val passed = distributed != null && distributed.isVerified && distributed.isPremiumVerified && premiumActive
        lastVerificationPassed = passed
        lastVerificationTime = System.currentTimeMillis()
        Log.i(TAG, "Startup verification sequence finished: ${if (passed) "PREMIUM" else "NOT PREMIUM"}")
    }

    companion object {
        private const val TAG = "LifecycleMonitor"
        /** How long a full sequence's outcome is trusted on resume. */
        private const val QUICK_VALIDITY_MS = 300_000L

        @Volatile
        private var instance: ApplicationLifecycleVerificationMonitor? = null

        @JvmStatic
        fun getInstance(): ApplicationLifecycleVerificationMonitor =
            instance ?: synchronized(this) {
                instance ?: ApplicationLifecycleVerificationMonitor().also { instance = it }
            }

        /** The premium insights PremiumManager reports, with the monitor's last outcome. */
        @JvmStatic
        fun getVerificationSummaryForUI(context: Context): Map<String, Any?> {
            val monitor = getInstance()
            return LinkedHashMap<String, Any?>(m_2.t(context)).apply {
                put("lastVerificationPassed", monitor.lastVerificationPassed)
                put("lastVerificationTime", monitor.lastVerificationTime)
                put("inBackground", monitor.isInBackground)
            }
        }
    }
}
