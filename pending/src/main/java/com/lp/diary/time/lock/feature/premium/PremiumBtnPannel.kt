package com.lp.diary.time.lock.feature.premium

import extensions.ContextUtils
import ui.base.BindingConstraintLayout
import databinding.PremiumBtnPannelBinding
import events.AppEvents
import utils.BindingUtils
import actions.ClickAction
import callbacks.ClickCallback
import themes.ThemeManager
import com.lp.channel.china.ChinaHandle
import app.theme.ThemeColors
import com.drake.spannable.span.ColorSpan
import com.bumptech.glide.H
import com.bumptech.glide.h
import com.bumptech.glide.z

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

            // Initial cards are set here because the observer below is registered only when an
            // activity is found.
            if (ChinaHandle.isVip()) {
                applyChinaCardVisibility()
            } else {
                applyGlobalCardVisibility()
            }

            // Without a resolvable activity, no observer, agreement text or click action is set;
            // the cast fails if the activity is not an AppCompatActivity.
            ContextUtils.findActivity(context)?.let { activity ->
                AppEvents.premiumChanged.observe(activity as AppCompatActivity) {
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
                    // Only the eight-character agreement title is colored; the prefix stays plain.
                    setText(SpannableStringBuilder("会员购买须知").append(agreementTextSpanned))
                }

                mViewBinding?.agreementText?.h(500L, ClickAction(activity))
            }
        }
    }

    /**
     * Mirrors applyGlobalCardVisibility over the same five views; change both together.
     */
    fun applyChinaCardVisibility() {
        mViewBinding?.chinaCard?.H()
        mViewBinding?.monthlyCard?.z()
        mViewBinding?.yearlyCard?.z()
        mViewBinding?.lifetimeCard?.z()
        mViewBinding?.restoreVip?.z()
    }

    fun applyGlobalCardVisibility() {
        mViewBinding?.monthlyCard?.H()
        mViewBinding?.yearlyCard?.H()
        mViewBinding?.lifetimeCard?.H()
        mViewBinding?.restoreVip?.H()
        mViewBinding?.chinaCard?.z()
    }

    fun setupRestoreVip(onClick: ClickCallback) {
        // Replaces any earlier listener; does nothing while the binding is null.
        mViewBinding?.restoreVip?.setOnClickListener { onClick.invoke() }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
