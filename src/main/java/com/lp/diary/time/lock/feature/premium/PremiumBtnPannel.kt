/*
 * Builds the premium purchase panel. It either hides the China card or hides the monthly, yearly
 * and lifetime cards and the restore button, depending on ChinaHandle.isVip(). When an activity
 * hosts the view, it repeats that choice each time PaySuccessFlagHolder.userInfoData changes. It
 * also colours the agreement link and makes it open the premium policy page. Callers fill in
 * prices through showProducts and the restore action through setupRestoreVip. Each view is reached
 * through the nullable mViewBinding, so any call before binding does nothing.
 */
package com.lp.diary.time.lock.feature.premium

import contexts.ContextUtils
import ui.base.BindingConstraintLayout
import databinding.PremiumBtnPannelBinding
import pay.PaySuccessFlagHolder
import app.common.util.AppContextProvider as BindingUtils
import android.content.Intent
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity
import app.theme.ThemeManager
import com.lp.channel.china.ChinaHandle
import com.lp.diff.common.data.ProductInfo
import purchase.LifetimePurchaseType
import purchase.NormalPurchaseType
import purchase.YearlyPurchaseType
import app.theme.ThemeColors
import com.drake.spannable.span.ColorSpan
import app.util5.AppUtils.Companion.setVisible as H
import app.util5.AppUtils.Companion.setDebouncedClickListener as h
import app.util5.AppUtils.Companion.setGone as hideView

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity

class PremiumBtnPannel(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<PremiumBtnPannelBinding>(context, attrs, null) {

    override fun getViewBinding(): PremiumBtnPannelBinding =
        PremiumBtnPannelBinding.inflate(LayoutInflater.from(context), this, true)

    override fun initBinding() {
        super.initBinding()
        BindingUtils.apply {
            prepare()

            // Visibility is set once here, so the panel is correct even when no activity is found
            // and the observer below is never registered.
            if (ChinaHandle.isVip()) {
                applyChinaCardVisibility()
            } else {
                applyGlobalCardVisibility()
            }

            // If findActivity returns null, the observer, the agreement styling and the click
            // handler are all skipped.
            ContextUtils.findActivity(this@PremiumBtnPannel.context)?.let { activity ->
                // The signed-in user's info decides VIP, so each change of it re-checks the cards.
                PaySuccessFlagHolder.userInfoData.observe(activity as AppCompatActivity) {
                    if (ChinaHandle.isVip()) {
                        applyChinaCardVisibility()
                    } else {
                        applyGlobalCardVisibility()
                    }
                }
                prepare()

                mViewBinding?.agreementText?.H()

                mViewBinding?.agreementText?.apply {
                    // Cast throws if the current theme is not a ThemeColors.
                    val colorConfig = (ThemeManager.currentTheme() as ThemeColors).getListColor(4)
                    // 33 = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    val agreementTextSpanned = spanText(
                        "《会员服务协议》", listOf(
                            ColorSpan(colorConfig)
                        ), 0, "《会员服务协议》".length, 33
                    )
                    // The visible text is the notice text with the coloured, bracketed agreement
                    // title appended. Only the appended part carries the colour span.
                    setText(SpannableStringBuilder("会员购买须知").append(agreementTextSpanned))
                }

                // The agreement text opens the membership service agreement.
                mViewBinding?.agreementText?.h(500L) {
                    // Using the activity as the launch context means the intent needs no new-task
                    // flag.
                    activity.startActivity(
                        Intent(activity, OnlineLongTextPageActivity::class.java).putExtra("CONTENT_TYPE", "POLICY_PREMIUM")
                    )
                }
            }
        }
    }

    /**
     * This method and applyGlobalCardVisibility split the same five views between them, so calling
     * either one fully switches the panel's mode.
     */
    fun applyChinaCardVisibility() {
        mViewBinding?.chinaCard?.H()
        mViewBinding?.monthlyCard?.hideView()
        mViewBinding?.yearlyCard?.hideView()
        mViewBinding?.lifetimeCard?.hideView()
        mViewBinding?.restoreVip?.hideView()
    }

    /**
     * Only the China card is hidden here; the four views it leaves alone are exactly the ones the
     * China mode hides.
     */
    fun applyGlobalCardVisibility() {
        mViewBinding?.monthlyCard?.H()
        mViewBinding?.yearlyCard?.H()
        mViewBinding?.lifetimeCard?.H()
        mViewBinding?.restoreVip?.H()
        mViewBinding?.chinaCard?.hideView()
    }

    /** Each plan card shows the title and price of the server's product of its kind. */
    fun showProducts(products: List<ProductInfo>) {
        for (product in products) {
            // Products of any other purchase type map to null and are skipped. If two products
            // share a type, the later one's text overwrites the earlier one.
            val price = when (product.purchaseType) {
                is NormalPurchaseType -> mViewBinding?.monthlyPrice
                is YearlyPurchaseType -> mViewBinding?.yearlyPrice
                is LifetimePurchaseType -> mViewBinding?.lifetimePrice
                else -> null
            }
            // For example, title "Yearly" with formatPrice "$9.99" gives "Yearly $9.99".
            price?.text = "${product.title} ${product.formatPrice}"
        }
    }

    /**
     * setOnClickListener keeps a single listener, so a second call replaces the first action. The
     * return value of onClick is ignored.
     */
    fun setupRestoreVip(onClick: Function0<Any?>) {
        mViewBinding?.restoreVip?.setOnClickListener { onClick.invoke() }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

/** [text] with each of [spans] applied from [start] to [end] using the span [flags]. */
private fun spanText(text: String, spans: List<Any>, start: Int, end: Int, flags: Int): android.text.SpannableString =
    android.text.SpannableString(text).apply { spans.forEach { setSpan(it, start, end, flags) } }
