/*
 * Shows the current account's email on a page with close, delete and exit buttons, and starts an
 * EmailAccountSync coroutine when opened with IS_FROM_LOGIN set. onCreate inflates the layout and
 * fills binder. getScreenInfo and applyTheme both read binder, so they rely on onCreate having
 * bound the views first. Coroutines go into syncScope, which onDestroy cancels, so the sync ends
 * when the activity does.
 */
package com.lp.diary.time.lock.feature.login

import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import account.CurrentAccountHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.launch.BaseActivity
import binding.EmailAccountBinding
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import model.AccountInfo
import app.ui.insets.ScreenInfo
import sync.EmailAccountSync
import app.theme.ThemeColors
import app.util5.AppUtils.Companion.setDebouncedClickListener as onThrottledClick
import com.google.android.gms.internal.measurement.D1_2

class CHEmailAccountManagerActivity : BaseActivity() {
    lateinit var binder: EmailAccountBinding
    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so the launched sync runs on the
     * UI thread, and a failing child does not cancel the scope itself.
     */
    private val syncScope = kotlinx.coroutines.MainScope()
    override fun getScreenInfo(): ScreenInfo {
        // binder is lateinit, so calling this before onCreate assigns it throws
        // UninitializedPropertyAccessException.
        val screenRoot = binder.screenRoot as ConstraintLayout
        return ScreenInfo(this, screenRoot, screenRoot, false, true, true)
    }

    override fun applyTheme(event: ThemeColors) {
        if (event is ThemeColors) {
            (binder.btnDeleteAccount as MaterialCardView).setCardBackgroundColor(event.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_user_account_manager, null, false)
        // Looks up the layout's views; yields the id of the first missing one, or null once all are bound
        val missingId: Int? = run {
            // Any lookup that comes back null ends the block with that view's id; the desc and
            // title results are only checked for presence, not kept.
            val account = D1_2.n<android.view.View>(R.id.account, view) as TextView? ?: return@run R.id.account
            val btnClose = D1_2.n<android.view.View>(R.id.btnClose, view) as ImageView? ?: return@run R.id.btnClose
            val btnDeleteAccount = D1_2.n<android.view.View>(R.id.btnDeleteAccount, view) as MaterialCardView?
                ?: return@run R.id.btnDeleteAccount
            val btnExitLogin = D1_2.n<android.view.View>(R.id.btnExitLogin, view) as MaterialCardView?
                ?: return@run R.id.btnExitLogin
            D1_2.n<android.view.View>(R.id.desc, view) as TextView? ?: return@run R.id.desc
            val layout = view as ConstraintLayout
            D1_2.n<android.view.View>(R.id.title, view) as TextView? ?: return@run R.id.title
            binder = EmailAccountBinding(layout, account, btnClose, btnDeleteAccount, btnExitLogin, layout, 4)
            setContentView(layout)
            null
        }
        // A missing view crashes onCreate with the id's resource name in the message, rather than
        // failing later on a cast.
        if (missingId != null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        // An absent extra defaults to false, so only callers that set it trigger the sync below.
        val isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN", false)
        (binder.btnClose as ImageView).onThrottledClick(500) { finish() }
        (binder.btnDeleteAccount as MaterialCardView).onThrottledClick(500) {
            Toast.makeText(
                this@CHEmailAccountManagerActivity,
                "coming soon ...",
                Toast.LENGTH_SHORT,
            ).show()
        }

        // With no current account, the account text keeps whatever the layout gives it.
        val currentAccount = CurrentAccountHolder.currentAccount() as AccountInfo?
        if (currentAccount is AccountInfo) {
            (binder.account as TextView).text = currentAccount.email
        }


        (binder.btnExitLogin as MaterialCardView).onThrottledClick(500) {
            finish()
        }

        if (isFromLogin) {
            // Runs only on the login path; the sync receives this activity and is stopped when
            // onDestroy cancels syncScope.
            syncScope.launch(block = EmailAccountSync(this, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
    }

    override fun onDestroy() {
        // Cancels every coroutine started in syncScope, including the login-path sync, as the
        // activity is destroyed.
        syncScope.cancel()
        super.onDestroy()
    }
}
