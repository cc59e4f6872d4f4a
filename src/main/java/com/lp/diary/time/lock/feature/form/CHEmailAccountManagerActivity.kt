/*
 * Shows the signed-in account. onCreate binds the layout's views into binder and wires the back,
 * login-card, copy-ID and logout clicks. It then draws PaySuccessFlagHolder.userInfoData once and
 * observes it for later changes. updateAccountInfo fills the ID, status text, icon tint and badge
 * from the server user info, or from the account D1_2.p() returns when that is null; showBadge
 * toggles the badge. accountId is written by updateAccountInfo and read by the copy click, and
 * binder must be set in onCreate before any other method reads it. logout switches off cloud-drive
 * backup and sync, wipes local records and login state, clears drive auth and closes the screen.
 */
package com.lp.diary.time.lock.feature.form

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.work.WorkManager
import app.util6.ErrorReporter
import app.backup.ObserverWrapper
import app.account.form.EmailAccountClickHandler
import app.diary.ActivityBinding
import app.launch.BaseActivity
import app.prefs.AppPrefs
import app.theme.ThemeColors
import app.toast.ToastHelper
import app.ui.insets.ScreenInfo
import pay.PaySuccessFlagHolder
import layout.PreferenceFactory
import app.util5.AppUtils
import china.user.ChinaUserCoreInfo
import china.user.UserPlan
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.sync.CloudSyncScheduler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CHEmailAccountManagerActivity : BaseActivity() {

    /**
     * Holds the bound views by position. From the constructor call in onCreate, firstView is the
     * ID text and secondView the badge. thirdView is the back button, fourthView and fifthView the
     * logout and login cards, and sixthView the title. seventhView is the status icon, eighthView
     * the status text and ninthView the root layout.
     */
    lateinit var binder: ActivityBinding
    /**
     * Text copied by the ID click. It stays empty until updateAccountInfo finds an account; for
     * wx_ accounts it holds wx_ plus the shortened number, without the "ID: " prefix.
     */
    var accountId: String = ""
    /**
     * Original colors of the status text, captured in onCreate before any gold tint is applied, so
     * the non-member states can restore them.
     */
    private var defaultStatusColors: ColorStateList? = null

    /**
     * The root layout is passed for both views. Because binder is lateinit, reading it before
     * onCreate has bound the views throws UninitializedPropertyAccessException.
     */
    override fun getScreenInfo(): ScreenInfo {
            val view = binder.ninthView as ConstraintLayout
            return ScreenInfo(this, view, view, false, true, true)
        }

    /**
     * Theme colors are not applied on this screen; the only recoloring is the gold or default tint
     * set in updateAccountInfo.
     */
    override fun applyTheme(theme: ThemeColors) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(2131558469, null, false)

        // Each required child view is looked up in turn; the first missing one is reported by name.
        var missingId = 2131361849
        // The do-while(false) body runs once. A break skips the return at its end and reaches the
        // throw below, with missingId naming the view that failed; full success returns from
        // inside the loop.
        bind@ do {
            // Like the card and scroll-view checks further down, this one only requires the view
            // to exist; the view is not passed into the binding.
            if (D1_2.n<ImageView>(2131361849, view) == null) break@bind
            missingId = 2131361851
            val idText = D1_2.n<TextView>(2131361851, view) ?: break@bind
            missingId = 2131361935
            val badgeText = D1_2.n<TextView>(2131361935, view) ?: break@bind
            missingId = 2131362011
            val backButton = D1_2.n<ImageView>(2131362011, view) ?: break@bind
            missingId = 2131362021
            val logoutCard = D1_2.n<MaterialCardView>(2131362021, view) ?: break@bind
            missingId = 2131362028
            val loginCard = D1_2.n<MaterialCardView>(2131362028, view) ?: break@bind
            missingId = 2131362285
            if (D1_2.n<MaterialCardView>(2131362285, view) == null) break@bind
            missingId = 2131362286
            if (D1_2.n<NestedScrollView>(2131362286, view) == null) break@bind
            missingId = 2131362616
            val titleText = D1_2.n<TextView>(2131362616, view) ?: break@bind
            missingId = 2131362695
            if (D1_2.n<MaterialCardView>(2131362695, view) == null) break@bind
            missingId = 2131363032
            val statusIcon = D1_2.n<ImageView>(2131363032, view) ?: break@bind
            missingId = 2131363033
            val statusText = D1_2.n<TextView>(2131363033, view) ?: break@bind

            // The root must be a ConstraintLayout. It is passed twice, as the root and as
            // ninthView, which getScreenInfo later reads.
            val layout = view as ConstraintLayout
            binder = ActivityBinding(
                layout, idText, badgeText, backButton, logoutCard, loginCard,
                titleText, statusIcon, statusText, layout, 3
            )
            setContentView(layout)
            defaultStatusColors = statusText.textColors

            // Defaults to false when the launching intent does not carry the extra.
            val isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN", false)

            // The 500L passed to every click listener here is the debounce interval in
            // milliseconds.
            AppUtils.setDebouncedClickListener(binder.thirdView as ImageView, 500L) {
                finish()
            }

            AppUtils.setDebouncedClickListener(binder.fifthView as MaterialCardView, 500L) {
                // The login card opens CHFormValidationActivity without finishing, so this screen
                // stays in the back stack.
                startActivity(Intent(this, CHFormValidationActivity::class.java))
            }

            val userInfo = PaySuccessFlagHolder.userInfoData
            // Draws the current value at once, so the views are filled before the observer
            // registered next reports any change; a null value falls back to the local account.
            updateAccountInfo(userInfo.value)
            userInfo.observe(this, ObserverWrapper(1, EmailAccountClickHandler(this, 2)))

            AppUtils.setDebouncedClickListener(binder.firstView as TextView, 500L) {
                val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies accountId as plain text labeled Account ID; before any account is shown
                // this is the empty string.
                val clip = ClipData.newPlainText("Account ID", accountId)
                clipboardManager.setPrimaryClip(clip)
            }

            AppUtils.setDebouncedClickListener(binder.fourthView as MaterialCardView, 500L) {
                // An empty message is passed, so the toast in logout gets an empty string.
                logout("")
            }

            if (isFromLogin) {
                // MainScope dispatches to the main thread. This redraw therefore runs after
                // onCreate returns and rereads userInfoData at that moment, rather than reusing
                // the value drawn above.
                MainScope().launch {
                    updateAccountInfo(PaySuccessFlagHolder.userInfoData.value)
                }
            }
            return
        } while (false)

        // Reached only through a break; the resource name of the first missing view goes into the
        // exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Redraws the ID, title, badge, status text and status icon. Each branch sets text and color
     * together, since an earlier call from the observer may have left a gold tint behind.
     */
    fun updateAccountInfo(info: ChinaUserCoreInfo?) {
        when (info) {
            is ChinaUserCoreInfo -> {
                var displayEmail = info.email
                if (displayEmail.startsWith("wx_") && displayEmail.endsWith("@wechat.local")) {
                    var phone = displayEmail.removePrefix("wx_").removeSuffix("@wechat.local")
                    if (phone.length > 11) phone = phone.substring(0, 11)
                    (binder.sixthView as TextView).text = getString(2131953261)
                    (binder.firstView as TextView).text = "ID: wx_$phone"
                    accountId = "wx_$phone"
                } else {
                    (binder.sixthView as TextView).text = getString(2131953261)
                    (binder.firstView as TextView).text = displayEmail
                    accountId = displayEmail
                }

                val userType = info.serverUserType
                // FREE gets no badge, LIFETIME_VIP gets the badge with the lifetime label, and any
                // other plan gets the badge with the other label.
                val isPrimary = userType == UserPlan.FREE
                val isForever = userType == UserPlan.LIFETIME_VIP
                showBadge(!isPrimary, isForever)

                // Lifetime members skip the expiry display: the status text and icon turn gold,
                // then the method returns.
                if (isForever) {
                    (binder.eighthView as TextView).text = getString(2131952412)
                    val goldColor = Color.parseColor("#D6A359")
                    (binder.eighthView as TextView).setTextColor(goldColor)
                    (binder.seventhView as ImageView).setColorFilter(goldColor)
                    return
                }

                if (!isPrimary) {
                    val expirationTime = info.expirationTime

                    // expirationTime is in milliseconds since the epoch. A positive value is
                    // formatted as year.month.day in the default locale and placed into a string
                    // resource. Zero or negative falls back to the same string the badge uses for
                    // non-lifetime members.
                    if (expirationTime > 0L) {
                        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                        (binder.eighthView as TextView).text =
                            getString(2131951663, sdf.format(Date(expirationTime)))
                    } else {
                        (binder.eighthView as TextView).text = getString(2131952322)
                    }
                    val goldColor2 = Color.parseColor("#D6A359")
                    (binder.eighthView as TextView).setTextColor(goldColor2)
                    (binder.seventhView as ImageView).setColorFilter(goldColor2)
                    return
                }

                (binder.eighthView as TextView).text = getString(2131953406)
                defaultStatusColors?.let { (binder.eighthView as TextView).setTextColor(it) }
                (binder.seventhView as ImageView).clearColorFilter()
            }

            null -> {
                // With no server info, the object from D1_2.p() is used. If that is null too,
                // nothing is redrawn and the previous display remains.
                val localAccount = D1_2.p()
                if (localAccount != null) {
                    // A null email shows and copies as the empty string.
                    var displayEmail = localAccount.email ?: ""
                    if (displayEmail.startsWith("wx_") && displayEmail.endsWith("@wechat.local")) {
                        var phone = displayEmail.removePrefix("wx_").removeSuffix("@wechat.local")
                        if (phone.length > 11) phone = phone.substring(0, 11)
                        (binder.sixthView as TextView).text = getString(2131953261)
                        (binder.firstView as TextView).text = "ID: wx_$phone"
                        accountId = "wx_$phone"
                    } else {
                        (binder.sixthView as TextView).text = getString(2131953261)
                        (binder.firstView as TextView).text = displayEmail
                        accountId = displayEmail
                    }

                    // In this branch the badge never uses the lifetime label. Being signed in
                    // alone selects gold styling and the non-lifetime string; otherwise the
                    // free-plan string and default colors are used.
                    val isSignedIn = localAccount.isSignedIn()
                    showBadge(isSignedIn, false)
                    val textValue = if (isSignedIn) {
                        getString(2131952322)
                    } else {
                        getString(2131953406)
                    }
                    (binder.eighthView as TextView).text = textValue
                    if (isSignedIn) {
                        val goldColor3 = Color.parseColor("#D6A359")
                        (binder.eighthView as TextView).setTextColor(goldColor3)
                        (binder.seventhView as ImageView).setColorFilter(goldColor3)
                    } else {
                        defaultStatusColors?.let { (binder.eighthView as TextView).setTextColor(it) }
                        (binder.seventhView as ImageView).clearColorFilter()
                    }
                }
            }
        }
    }

    /**
     * Tears down in order: cloud-drive auto backup and sync, then local data and login state, then
     * the stored drive auth, then a toast and finish. Both auth flags are read once at the start,
     * so the later clearing follows the same decisions even after backup settings have been
     * switched off.
     */
    fun logout(message: String) {
        val authStore = ErrorReporter.getAuthHandler()
        val hasAliPanAuth = authStore.hasLocalServerManagedAliPanAuth()
        // Baidu counts as present when local auth exists or the Baidu backup setting is on, so the
        // Baidu steps below can run without local auth.
        val hasBaiduPanAuth = authStore.hasLocalBaiduPanAuth() || BackupSettings.baiduPanEnabled
        // Sync work and the scheduler are stopped only when at least one drive is linked; with
        // neither, logout goes straight to clearing local data.
        if (hasAliPanAuth || hasBaiduPanAuth) {
            if (hasAliPanAuth) {
                BackupSettings.updateAlipanAutoBackup(false)
            }
            if (hasBaiduPanAuth) {
                BackupSettings.updateBaiduPanAutoBackup(false)
            }
            // Cancels the unique work named DIARY_SYNC_WORK_ID; the !! throws if the application
            // instance is null.
            WorkManager.getInstance(LockTimeApplication.instance!!).cancelUniqueWork("DIARY_SYNC_WORK_ID")
            CloudSyncScheduler.stop()
            CloudDriveManager.clearPendingAuthNotificationsForLocalLogout()
        }

        PreferenceFactory.log(Thread.currentThread().name, ":deleteAll", "UserStatusManager")
        // Deletes every row through recordDao, with no filter by account.
        AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao().deleteAll()
        // Clearing userInfoData notifies its observers, including the one registered in onCreate,
        // before the screen finishes.
        PaySuccessFlagHolder.userInfoData.value = null
        AppPrefs.setLoggedIn(false)
        billing.AccountManager.signedIn = null

        // The auth handler is fetched again, and only the drives flagged at the start are cleared.
        val clearStore = ErrorReporter.getAuthHandler()
        if (hasAliPanAuth) {
            clearStore.clearLocalAliPanAuth()
        }
        if (hasBaiduPanAuth) {
            clearStore.clearLocalBaiduPanAuth()
        }
        ToastHelper.show(message, false)
        finish()
    }

    /**
     * With isVip, the badge is shown on its background resource in white, as the ✦ sign followed
     * by the lifetime or the other label. Otherwise it is set to GONE and takes no layout space.
     */
    fun showBadge(isVip: Boolean, isForever: Boolean) {
        if (isVip) {
            (binder.secondView as TextView).visibility = View.VISIBLE
            (binder.secondView as TextView).setBackgroundResource(2131230845)
            val labelText =
                if (isForever) getString(2131952412) else getString(2131952322)
            (binder.secondView as TextView).text = "\u2726 $labelText"
            (binder.secondView as TextView).setTextColor(Color.WHITE)
        } else {
            (binder.secondView as TextView).visibility = View.GONE
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
