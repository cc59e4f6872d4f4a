/*
 * Runs a login screen with two paths in. onCreate inflates the layout, checks that each required
 * view exists, and builds a LaboratoryBinding from those views. It then sets a transparent status
 * bar with dark icons, attaches click handlers to the icon and both cards, and makes two parts of
 * the agreement text tappable. onActivityResult takes a scan result carrying an auth code and
 * posts that code to "/user/wechatLogin". The lateinit binding is assigned only inside onCreate.
 */
package com.lp.channel.china

import app.china.ChinaLoginClickListener
import app.china.ChinaLoginMessageCallback
import app.china.WechatLoginModeHandler
import app.china.AgreementClickableSpan
import app.core.bridge.TaggedHolder
import app.task.LaboratoryBinding
import android.view.WindowInsetsController
import app.util5.AppUtils.Companion.setDebouncedClickListener
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import net.AppInfoUtil
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class ChinaLoginActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LaboratoryBinding

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code and the result code must both match. A cancelled result, or a result
        // for any other request, is ignored once super has seen it.
        if (requestCode == 3201 && resultCode == Activity.RESULT_OK) {
            val authCode = data?.getStringExtra("wechat_scan_auth_code")
            // When data is null, the safe call yields null. So a missing Intent and a missing or
            // empty extra both skip the request.
            if (!authCode.isNullOrEmpty()) {
                // 调用微信登录接口
                val callback = ChinaLoginMessageCallback(this, 0)
                val taggedCallback = TaggedHolder(26, callback)
                val params = hashMapOf<String, String>()
                params["code"] = authCode
                AppInfoUtil.post(
                    AppInfoUtil.buildUrl("/user/wechatLogin"),
                    params,
                    taggedCallback
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing a null parent with attachToRoot false leaves the view unattached. setContentView
        // attaches it further down.
        val rootView = layoutInflater.inflate(2131558432, null, false)

        // 缺少必需的视图时抛出的异常
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: ".plus(rootView.resources.getResourceName(id))
        )

        // Each lookup searches rootView through D1_2.n. A null result throws the
        // NullPointerException from missingView, which names the resource. A view of the wrong
        // type fails the nullable cast with a ClassCastException instead.
        val firstCard = D1_2.n(2131362130, rootView) as MaterialCardView? ?: throw missingView(2131362130)
        val secondCard = D1_2.n(2131362145, rootView) as MaterialCardView? ?: throw missingView(2131362145)
        val checkBox = D1_2.n(2131362153, rootView) as MaterialCheckBox? ?: throw missingView(2131362153)
        // This result is discarded, but the lookup still runs, so inflation fails early if this
        // view is absent.
        D1_2.n(2131362286, rootView) as NestedScrollView? ?: throw missingView(2131362286)
        val firstView = D1_2.n<View>(2131362401, rootView) ?: throw missingView(2131362401)
        val secondView = D1_2.n<View>(2131362402, rootView) ?: throw missingView(2131362402)
        val iconView = D1_2.n(2131362743, rootView) as ImageView? ?: throw missingView(2131362743)
        D1_2.n(2131362758, rootView) as ImageView? ?: throw missingView(2131362758)
        D1_2.n(2131362860, rootView) as LinearLayout? ?: throw missingView(2131362860)
        // The inflated root itself must be a ConstraintLayout; any other root type throws a
        // ClassCastException here.
        val layout = rootView as ConstraintLayout
        val agreementText = D1_2.n(2131363831, rootView) as TextView? ?: throw missingView(2131363831)
        D1_2.n(2131363897, rootView) as TextView? ?: throw missingView(2131363897)
        D1_2.n(2131363918, rootView) as TextView? ?: throw missingView(2131363918)
        D1_2.n(2131363932, rootView) as TextView? ?: throw missingView(2131363932)

        binding = LaboratoryBinding(
            layout,
            firstCard,
            secondCard,
            checkBox,
            firstView,
            secondView,
            iconView,
            agreementText,
            3
        )
        // The binding is complete before the layout is shown, so the handlers wired below can read
        // its fields.
        setContentView(layout)

        // 设置沉浸式状态栏
        window.statusBarColor = Color.TRANSPARENT
        // On API 30 and later, the mask and the value are the same flag, so only the
        // light-status-bar bit is turned on. A null insetsController skips the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
        } else {
            // OR-ing keeps whatever system UI flags are already set and adds only the
            // light-status-bar flag.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
        }

        (binding.iconView as ImageView).setOnClickListener(ChinaLoginClickListener(this, 0))

        (binding.secondCard as MaterialCardView).setDebouncedClickListener(500L, WechatLoginModeHandler(this, 0))

        (binding.firstCard as MaterialCardView).setOnClickListener(ChinaLoginClickListener(this, 1))

        // 设置协议点击
        val userAgreement = getString(R.string.china_user_agreement)
        // The format string receives both labels as arguments, so both labels appear inside
        // fullText and can be located by indexOf.
        val privacyPolicy = getString(R.string.china_privacy_policy)
        // Only the first occurrence of each label gets a span, because indexOf returns the
        // earliest match.
        val fullText = getString(R.string.china_login_agreement, userAgreement, privacyPolicy)

        // The spans only respond to taps because the TextView is later given LinkMovementMethod.
        // The transparent highlight colour hides the tap highlight.
        val spannable = SpannableString(fullText)

        // 用户协议点击
        val userAgreementStart = fullText.indexOf(userAgreement)
        // The end index is computed even when indexOf returns -1. It is unused in that case,
        // because the guard below skips setSpan.
        val userAgreementEnd = userAgreementStart + userAgreement.length
        // A label missing from the formatted text is left as plain, untappable text rather than
        // failing.
        if (userAgreementStart >= 0) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span does not
            // become part of it.
            spannable.setSpan(
                AgreementClickableSpan(this, 0),
                userAgreementStart,
                userAgreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 隐私协议点击
        val privacyStart = fullText.indexOf(privacyPolicy)
        val privacyEnd = privacyStart + privacyPolicy.length
        // Same guard for the second label. Its span uses kind 1, so AgreementClickableSpan can
        // tell the two labels apart.
        if (privacyStart >= 0) {
            spannable.setSpan(
                AgreementClickableSpan(this, 1),
                privacyStart,
                privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        (binding.agreementText as TextView).text = spannable
        (binding.agreementText as TextView).movementMethod = LinkMovementMethod.getInstance()
        (binding.agreementText as TextView).highlightColor = Color.TRANSPARENT
    }
}
