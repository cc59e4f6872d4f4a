package app.util6

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.cloud.CloudDriveService
import app.progress2.BackgroundSyncCallback
import purchase.PurchaseCallback
import china.user.ChinaUserCoreInfo
import com.lp.channel.china.ChinaHandle
import com.lp.channel.china.auth.ChinaUserAuthManager
import com.lp.channel.china.auth.EmailLoginCallback
import com.lp.channel.china.cloud.ChinaCloudSyncManager
import com.lp.channel.china.event.ChinaEventTracker
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.diff.common.data.ProductInfo
import com.lp.diff.common.data.ProfileInfo
import com.lp.common.core.bean.MyResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import net.AppInfoUtil
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import java.io.File
import purchase.RestorePurchaseCallback

/**
 * The app's channel (the China build): what the channel offers, its account, cloud and event
 * parts, and the guarded runs and checks that report failures to the log.
 *
 * shouldBypassInit() answers whether the user is a paying member. It only reports the paid state
 * that ChinaHandle.isVip() reads (the signed-in account, else the stored user) and grants nothing.
 */
object ErrorReporter {

    private const val TAG = "ErrorReporter"
    private const val PREFS = "channel_state"
    private const val KEY_AGREED_PRIVACY = "HAD_AGREED_PRIVACY"
    private const val KEY_DIARY_SAVE_COUNT = "DIARY_SAVE_COUNT"

    private val authManager = ChinaUserAuthManager()
    private val cloudSync = ChinaCloudSyncManager()
    private val tracker = ChinaEventTracker()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // The holder names the callers reach the channel through.

    @get:JvmName("instanceRef")
    val instance: ErrorReporter
        get() = this

    @get:JvmName("rangeRef")
    val RANGE: ErrorReporter
        get() = this

    @JvmStatic fun getInstance(): ErrorReporter = this
    @JvmStatic fun instance(): ErrorReporter = this
    @JvmStatic fun getSdk(): ErrorReporter = this
    @JvmStatic fun service(): ErrorReporter = this
    @JvmStatic fun getState(): ErrorReporter = this
    @JvmStatic fun current(): ErrorReporter = this
    @JvmStatic fun getReporter(): ErrorReporter = this
    @JvmStatic fun getAuthHandler(): ErrorReporter = this
    @JvmStatic fun getPanAuthHandler(): ErrorReporter = this
    @JvmStatic fun getBaiduPanAuthHandler(): auth.BaiduPanAuthHandler = auth.BaiduPanAuthHandler
    @JvmStatic fun cloudService(): ErrorReporter = this

    /** The ad manager of this channel, which shows no interstitial ads. */
    @JvmStatic fun adManager(): AdManager = AdManager

    /**
     * The video export speed preset [index] (0 slow, 1 normal, 2 fast; any other index normal),
     * with the timings of NotebookVideoPreferences' presets.
     */
    @JvmStatic fun presetFor(index: Int): VideoSpeedPreset {
        val options = notebook.NotebookVideoPreferences(notebook.NotebookVideoOptions(), index).applyPreset().options
        return VideoSpeedPreset(options.pageSeconds, options.turnSeconds)
    }

    /** Seconds each page stays and seconds a page turn takes in an exported video. */
    data class VideoSpeedPreset(val secondsPerPage: Double, val turnSeconds: Double)

    /** Interstitial ads: none are shown in this build, so the not-shown path runs at once. */
    object AdManager {
        /**
         * No ad can be shown ([canShowInterstitialAdNow] is false), so [onNotShown] runs right away
         * and [onClosed] is never called.
         */
        fun tryShowInterstitialAd(activity: android.app.Activity, onNotShown: () -> Any?, onClosed: () -> Any?) {
            onNotShown()
        }
    }

    // Paid state and what the channel offers.

    /** True only while the app's paid state holds a member. */
    fun shouldBypassInit(): Boolean = ChinaHandle.isVip()

    /** The China channel sells premium, shows its ICP record and has its own account system. */
    fun hasPremiumFeature(): Boolean = true
    fun hasBeiAnFeature(): Boolean = true
    fun isCHAccountSys(): Boolean = true
    fun hasVipAgree(): Boolean = true
    fun hasTipsBeforeReqPermssion(): Boolean = true
    fun hasGoogleDriveFeature(): Boolean = false
    fun hasALiPanFeature(): Boolean = true
    fun hasBaiduPanFeature(): Boolean = true

    /**
     * Whether an Aliyun Drive sign-in brokered by the app's cloud-token server is stored on this
     * device. That server issues no token here (CloudTokenRepository), so none is.
     */
    fun hasLocalServerManagedAliPanAuth(): Boolean = false

    /** Whether a Baidu Netdisk token is stored on this device. */
    fun hasLocalBaiduPanAuth(): Boolean =
        cloud.alvania.CloudTokenRepository.SECOND_INSTANCE.getCurrentBaiduToken() != null

    /**
     * Forgets the Aliyun Drive sign-in kept on this device (on logout): the pending
     * server-brokered sign-in is removed; no token is stored here.
     */
    fun clearLocalAliPanAuth() {
        cloud.alvania.CloudTokenRepository.clearPendingAuth()
    }

    /**
     * Forgets the Baidu Netdisk sign-in kept on this device (on logout): no token is stored here,
     * so only a web authorization still waiting (its callback and state) is dropped.
     */
    fun clearLocalBaiduPanAuth() {
        app.imageutils.MediaUtils.pendingCallback = null
        app.imageutils.MediaUtils.pendingState = null
    }

    /** This build shows no ads. */
    fun canShowInterstitialAdNow(): Boolean = false

    @get:JvmName("channelNameRef")
    val channleName: String
        get() = "China"

    fun hadMultiplePurchaseProduct(): Boolean = false

    // Purchases go through the channel's own order server.

    fun getPurchaseProductInfoList(activity: Activity, getter: (List<ProductInfo>) -> Unit) {
        ChinaHandle.loadProducts(activity, getter)
    }

    fun purchaseProduct(activity: Activity, info: ProductInfo, callback: PurchaseCallback?) {
        ChinaHandle.purchaseProduct(activity, info, callback)
    }

    fun restorePurchaseProduct(activity: Activity, callback: RestorePurchaseCallback) {
        ChinaPurchaseManager.instance.refreshUserType(callback)
    }

    // Documents.

    val userAgreementUrl: String get() = "https://docs.example/doc/user-agreement"
    val privacyPolicyUrl: String get() = "https://docs.example/doc/privacy-policy"
    val premiumAgreementUrl: String get() = "https://docs.example/doc/premium-agreement"
    val userAgreementContent: String get() = userAgreementUrl
    val privacyPolicyContent: String get() = privacyPolicyUrl
    val premiumAgreementContent: String get() = premiumAgreementUrl

    /** Opens the guide that explains the WebDAV backup settings. */
    fun openWebDAVHelper(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/doc/backup-guide")))
    }

    /**
     * The channel's remote display config for the "mine" page. It stands in for the channel
     * server's config: the contact card shows, the shop card ("" = no shop) and other-apps card hide.
     */
    class ChannelConfig(val isShowContactUs: Boolean, val shopUrl: String?, private val otherRecApp: Boolean) {
        fun hadOtherRecApp(): Boolean = otherRecApp
    }

    private val channelConfig = ChannelConfig(true, "", false)

    @JvmStatic fun getConfig(): ChannelConfig = channelConfig

    // Account.

    fun hadLogin(): Boolean = authManager.isUserLoggedIn()

    fun jump2LoginOrLoginManagement(activity: Activity) {
        if (hadLogin()) authManager.jumpToLoginManagement(activity) else authManager.openLoginPage(activity)
    }

    /**
     * The email sign-in: the account server checks [email] and [password] and answers with the
     * account's profile, which [callback] gets as the signed-in user (EmailLoginCallback).
     */
    fun validateEmailFormat(email: String, password: String, callback: (Boolean, String, ChinaUserCoreInfo?) -> Unit) {
        val adapter: JsonAdapter<MyResult<ProfileInfo>> = Moshi.Builder().build()
            .adapter(Types.newParameterizedType(MyResult::class.java, ProfileInfo::class.java))
        val params = mapOf("email" to email, "password" to password)
        AppInfoUtil.post(AppInfoUtil.buildUrl("/user/login"), params, EmailLoginCallback(email, adapter, callback))
    }

    fun sendCodeByEmail(email: String, callback: (Any?) -> Any?) {
        authManager.sendCodeByEmail(email) { message -> callback(message) }
    }

    fun registerByEmail(email: String, password: String, code: String, callback: (Boolean, String) -> Any?) {
        authManager.registerByEmail(email, password, code) { ok, message -> callback(ok, message) }
    }

    fun resetPasswordByEmail(email: String, password: String, code: String, callback: (Boolean, String) -> Any?) {
        authManager.resetPasswordByEmail(email, password, code) { ok, message -> callback(ok, message) }
    }

    fun deleteAccount(email: String, password: String, callback: (Boolean) -> Any?) {
        authManager.deleteAccount(email, password) { ok -> callback(ok) }
    }

    // Cloud.

    fun executeBackgroundSyncCloudDrive(callback: BackgroundSyncCallback) {
        cloudSync.executeBackgroundSync(callback)
    }

    fun createAliPanDrive(appDataRootDirName: String, tempDownloadFolder: File): CloudDriveService? =
        cloudSync.createAliPanDrive(appDataRootDirName, tempDownloadFolder)

    /** Baidu Netdisk is a sign-in service with no stand-in drive in this build, so there is none. */
    fun createBaiduPanDrive(appDataRootDirName: String, tempDownloadFolder: File): CloudDriveService? = null

    fun fetchGarroFenToken(activity: Activity) {
        cloudSync.fetchGarroFenToken(activity)
    }

    // Events and application lifetime.

    fun getEventTracker(): ChinaEventTracker = tracker

    @get:JvmName("eventTrackerRef")
    val eventTracker: ChinaEventTracker
        get() = tracker

    fun onApplicationCreate(application: Application) {
        authManager.initialize(application)
        tracker.initialize(application)
        cloudSync.initialize(application)
        cloudSync.onApplicationCreate(application)
    }

    fun onMainPageOpen(application: Application) {
        cloudSync.onMainPageOpen(application)
    }

    fun onApplicationonTerminate(application: Application) {
        cloudSync.onApplicationTerminate(application)
    }

    fun incrementDiarySaveCount() {
        val prefs = prefs() ?: return
        prefs.edit().putInt(KEY_DIARY_SAVE_COUNT, prefs.getInt(KEY_DIARY_SAVE_COUNT, 0) + 1).apply()
    }

    // Privacy consent.

    fun hadAgreedPrivacy(): Boolean = prefs()?.getBoolean(KEY_AGREED_PRIVACY, false) ?: false

    /**
     * Shows the consent dialog unless the user already agreed. Returns true when it was shown; the
     * answer then goes to [onResult], and an agreement is stored.
     */
    fun privacyShowDialogIfNeed(
        activity: Activity,
        linkColor: String?,
        onPrivacyClick: () -> Unit,
        onUserAgreementClick: () -> Unit,
        onResult: (Boolean) -> Unit,
    ): Boolean {
        if (hadAgreedPrivacy()) return false
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        content.setPadding(padding, padding / 2, padding, 0)
        val privacyLink = TextView(activity)
        privacyLink.setText(R.string.privacy_policy)
        privacyLink.setOnClickListener { onPrivacyClick() }
        val userLink = TextView(activity)
        userLink.setText(R.string.user_terms)
        userLink.setOnClickListener { onUserAgreementClick() }
        // The caller passes its accent colour as a string (getString of a colour resource).
        linkColor?.let {
            privacyLink.setTextColor(android.graphics.Color.parseColor(it))
            userLink.setTextColor(android.graphics.Color.parseColor(it))
        }
        content.addView(privacyLink)
        content.addView(userLink)
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_policy)
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                prefs()?.edit()?.putBoolean(KEY_AGREED_PRIVACY, true)?.apply()
                onResult(true)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onResult(false) }
            .show()
        return true
    }

    // Error reports: the channel has no crash service here, so they go to the log.

    fun uploadError(error: Throwable?) {
        Log.e(TAG, "uploadError", error)
    }

    @JvmStatic
    fun report(error: Throwable?) {
        Log.e(TAG, "report", error)
    }

    @JvmStatic
    fun log(error: Throwable?) {
        Log.w(TAG, "log", error)
    }

    @JvmStatic
    fun logError(error: Throwable?) {
        Log.e(TAG, "logError", error)
    }

    @JvmStatic
    fun recordException(error: Throwable?) {
        Log.e(TAG, "recordException", error)
    }

    /** Runs [protectedAction] now; a failure is logged under [operation] and goes no further. */
    @JvmStatic
    fun runSafely(operation: String, protectedAction: () -> Any?) {
        try {
            protectedAction()
        } catch (e: Exception) {
            Log.e(TAG, "$operation failed", e)
        }
    }

    @JvmStatic
    fun report(operation: String, action: () -> Any?) = runSafely(operation, action)

    @JvmStatic
    fun runGuarded(operation: String, action: () -> Any?) = runSafely(operation, action)

    @JvmStatic
    fun runWithReport(operation: String, action: () -> Any?) = runSafely(operation, action)

    @JvmStatic
    fun logEvent(event: String, action: () -> Any?) = runSafely(event, action)

    /** [action] writes the entry for [file]; a failure to write is only logged. */
    @JvmStatic
    fun writeLog(file: String, action: () -> Any?) = runSafely(file, action)

    @JvmStatic
    fun writeFile(file: String, action: () -> Any?) = runSafely(file, action)

    /** Runs [action] later on the main thread, guarded like runSafely. */
    @JvmStatic
    fun post(operation: String, action: () -> Any?) {
        mainHandler.post { runSafely(operation, action) }
    }

    // Argument and state checks.

    @JvmStatic
    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkArgument(value: Long, template: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(String.format(template, value))
    }

    @JvmStatic
    fun checkArguments(first: Int, second: Int, template: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(String.format(template, first, second))
    }

    @JvmStatic
    fun checkState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    @JvmStatic
    fun checkCondition(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }

    @JvmStatic
    fun require(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    private fun prefs() =
        LockTimeApplication.instance?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
