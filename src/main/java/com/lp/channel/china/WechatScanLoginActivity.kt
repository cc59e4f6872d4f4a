/*
 * Drives a QR-scan login page. onCreate styles the status bar, finds the views, wires the back
 * button and retry card through WechatScanClickListener, then calls restartAuth. restartAuth tears
 * down any previous listener and any unfinished session, shows a loading state, and posts to
 * "/user/wechatScanSignature" with a DispatchAdapter. showError switches the page to an error
 * state where retry is visible. onDestroy repeats restartAuth's teardown, then detaches the shared
 * IDiffDevOAuth. authListener and authCompleted are the state shared by the two teardowns.
 */
package com.lp.channel.china

import loginui.WechatAuthListener
import app.wrapper.DispatchAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.card.MaterialCardView
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import net.AppInfoUtil
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

class WechatScanLoginActivity : AppCompatActivity() {

    lateinit var ivQrCode: ImageView
    lateinit var tvStatus: TextView
    lateinit var progressBar: ProgressBar
    lateinit var btnRetry: MaterialCardView

    /**
     * One instance is created with the activity and reused across every restart; it is detached
     * only in onDestroy.
     */
    val diffDevOAuth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    var authListener: WechatAuthListener? = null
    /**
     * Guards stopAuth: both teardowns call stopAuth only while this is false.
     */
    var authCompleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wechat_scan_login)

        // 设置沉浸式状态栏
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                // Dark status bar icons over the light page, as the older branch below sets.
                setSystemBarsAppearance(
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        }

        // restartAuth and showError use these lateinit views, so neither may run before these
        // assignments.
        ivQrCode = findViewById(R.id.iv_qr_code)
        tvStatus = findViewById(R.id.tv_status)
        progressBar = findViewById(R.id.progress_bar)
        btnRetry = findViewById(R.id.btn_retry)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(WechatScanClickListener(this, 0))

        // 设置重试按钮
        btnRetry.setOnClickListener(WechatScanClickListener(this, 1))
        // The first signature request starts as soon as the views and click handlers are in place.
        restartAuth()
    }

    fun restartAuth() {
        // The old listener is removed before anything else, so events from the previous session no
        // longer reach it.
        authListener?.let { diffDevOAuth.removeListener(it) }
        if (!authCompleted) {
            diffDevOAuth.stopAuth()
        }
        authListener = null
        authCompleted = false

        // Loading state: the retry card is hidden, the old QR image is cleared and the spinner is
        // shown. showError reverses this.
        btnRetry.visibility = View.GONE
        ivQrCode.setImageDrawable(null)
        progressBar.visibility = View.VISIBLE
        tvStatus.text = getString(R.string.login_scan_loading_text)

        AppInfoUtil.post(
            AppInfoUtil.buildUrl("/user/wechatScanSignature"),
            hashMapOf("platform" to "android"),
            DispatchAdapter(
                24,
                this,
            )
        )
    }

    override fun onDestroy() {
        // Same order as restartAuth: remove the listener, stop an unfinished session, then clear
        // the field. detach comes last, before super.onDestroy.
        authListener?.let { diffDevOAuth.removeListener(it) }
        if (!authCompleted) {
            diffDevOAuth.stopAuth()
        }
        authListener = null
        diffDevOAuth.detach()
        super.onDestroy()
    }

    /**
     * The message is shown both in the status text and as a toast. The auth session is not stopped
     * here; retry goes through restartAuth.
     */
    fun showError(message: String) {
        progressBar.visibility = View.GONE
        tvStatus.text = message
        btnRetry.visibility = View.VISIBLE
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}

/** Clicks on the scan page: kind 0 is the back button, any other kind the retry card. */
class WechatScanClickListener(
    private val activity: WechatScanLoginActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> activity.finish()
            else -> activity.restartAuth()
        }
    }
}
