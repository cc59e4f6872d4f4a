package com.lp.diary.time.lock.feature.list

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/**
 * View binding of layout_common_btn_pannel (CommonBtnPannel): the root and its children, in the
 * order CommonBtnPannel.getViewBinding looks them up.
 */
class LayoutCommonBtnPannelBinding(
    val rootView: LinearLayout,
    val tvChinaTitle: TextView,
    val tvNote: TextView,
    val tvOfferPeriod: TextView,
    val tvOfferPrice: TextView,
    val tvPaidPlayTips: TextView,
    val tvPaidPolicyTip: TextView,
    val planLayout: LinearLayout,
    val tvPaidPrivacyPolicy: TextView,
    val tvPaidTips: View,
    val tvPaidTermsOfUse: TextView,
    val tvPrice: TextView,
    val planFrame: FrameLayout,
    val tvRestorePurchase: TextView,
    val btnGetVip: MaterialCardView,
    val planDetailLayout: LinearLayout,
    val cardBig: MaterialCardView,
    val cardNormal: MaterialCardView,
    val cardSmall: MaterialCardView,
    val tvPlanTitle: TextView,
    val cardPlanDetail: MaterialCardView,
    val tvBigLabel: TextView,
    val tvNormalLabel: TextView,
    val tvSmallLabel: TextView,
    val tvPlanDesc: TextView,
    val tvPlanNote: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView
}
