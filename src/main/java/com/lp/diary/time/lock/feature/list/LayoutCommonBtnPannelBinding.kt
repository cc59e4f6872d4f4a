package com.lp.diary.time.lock.feature.list

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView

/**
 * View binding of layout_common_btn_pannel (CommonBtnPannel): the root and its children, in the
 * order CommonBtnPannel.getViewBinding looks them up. The plan cards' titles and prices are the ones
 * PurchaseListAction fills from the product list.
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
    val tvBigTitle: TextView,
    val cardPlanDetail: MaterialCardView,
    val tvBigPrice: TextView,
    val tvNormalTitle: TextView,
    val tvNormalPrice: TextView,
    val tvSmallTitle: TextView,
    val tvSmallPrice: TextView,
    /** The struck-through original price under the big plan's price (the layout's id_a033f). */
    val tvBigOriginalPrice: TextView = rootView.findViewById(2131362623),
) : ViewBinding {
    override fun getRoot(): View = rootView
}
