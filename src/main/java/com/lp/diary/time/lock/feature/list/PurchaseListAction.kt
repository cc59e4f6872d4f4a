/*
 * Acts as one lambda whose behaviour is chosen by id: 0 takes the product list and fills the three
 * purchase cards of the activity's button panel, 1 binds one premium list row, and any other id
 * closes the page. For id 0, products without a title, description or formatted price are dropped.
 * Each remaining product goes to a card according to its purchaseType. Its price number, type,
 * trial days and a currency symbol taken from the formatted price are then copied into the panel's
 * card infos. For id 1, the title row installs a new instance with id 2 as its close handler,
 * which links the cases.
 */
package com.lp.diary.time.lock.feature.list

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.drake.brv.BindingAdapter
import com.lp.diff.common.data.ProductInfo
import app.util6.ErrorReporter
import com.lp.diary.time.lock.feature.list.LayoutCommonBtnPannelBinding as CommonBtnPannelBinding
import databinding.ItemPremiumFeatureBinding
import databinding.ItemPremiumTitleBinding
import purchase.BigPurchaseType
import purchase.LifetimePurchaseType
import purchase.NonePurchaseType
import purchase.NormalPurchaseType
import purchase.PurchaseType
import purchase.YearlyPurchaseType
import app.util5.AppUtils

/**
 * 0: fills the purchase cards from the product list,
 * 1: binds the premium list items,
 * else: handles the close button click.
 */
class PurchaseListAction(
    private val activity: PerActivity,
    private val id: Int
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?) {
        when (id) {
            0 -> {
                // The unchecked cast fails only later, when an element that is not a ProductInfo
                // is read in the loop.
                val products = arg as List<ProductInfo>
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name, ":",
                    "getPurchaseProductInfoList: $products", "PerActivity"
                )
                val binder = activity.binder
                val presenter = activity.presenter

                // 动态过滤
                val validProducts = ArrayList<ProductInfo>()
                // A product with a null or empty title, desc or formatPrice is skipped. A product
                // with title "Year" and an empty desc never reaches any card.
                for (p in products) {
                    if (!p.title.isNullOrEmpty()
                        && !p.desc.isNullOrEmpty()
                        && !p.formatPrice.isNullOrEmpty()
                    ) {
                        validProducts.add(p)
                    }
                }

                // These defaults remain when no product of a tier arrives: NonePurchaseType, price
                // number -1 and zero trial days are what gets copied into that card's info below.
                var bigPurchaseType: PurchaseType = NonePurchaseType()
                var normalPurchaseType: PurchaseType = NonePurchaseType()
                var smallPurchaseType: PurchaseType = NonePurchaseType()
                var currencySymbol = ""
                var middlePriceNumber = -1L
                var largePriceNumber = -1L
                var smallPriceNumber = -1L
                var middleTrialDays = 0     // 普通档位的试用天数
                var smallTrialDays = 0      // 年/终身订阅的试用天数
                val buyLayout = binder.pannel

                // 1. 将每个商品设置到对应的卡片
                for (p in validProducts) {
                    // Tiers are checked in order big, normal, yearly-or-lifetime, and a product of
                    // any other type is ignored. If two products share a tier, the later one
                    // overwrites the earlier card.
                    if (p.purchaseType is BigPurchaseType) {
                        largePriceNumber = p.priceNumber
                        bigPurchaseType = p.purchaseType
                        val title = p.title
                        val desc = p.desc
                        val price = p.formatPrice
                        // The big tier stores its callback and info in the panel's normal slots
                        // while setting the big text views. The normal branch below does the
                        // opposite.
                        val callback = PurchaseAction(presenter, p, 0)
                        buyLayout.normalCallback = callback
                        buyLayout.normalInfo = CardProductInfo(title, price)
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigTitle?.text = title
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigPrice?.text = price
                        // Price texts are refreshed after every card, so the panel updates as each
                        // product is applied.
                        buyLayout.updatePriceTexts()
                    } else if (p.purchaseType is NormalPurchaseType) {
                        middlePriceNumber = p.priceNumber
                        normalPurchaseType = p.purchaseType
                        middleTrialDays = p.freeTrialDays   // 记录试用天数
                        val title = p.title
                        val desc = p.desc
                        val price = p.formatPrice
                        val callback = PurchaseAction(presenter, p, 1)
                        buyLayout.bigCallback = callback
                        buyLayout.bigInfo = CardProductInfo(title, price)
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvNormalTitle?.text = title
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvNormalPrice?.text = price
                        buyLayout.updatePriceTexts()
                    } else if (p.purchaseType is YearlyPurchaseType
                        || p.purchaseType is LifetimePurchaseType
                    ) {
                        smallPriceNumber = p.priceNumber
                        smallPurchaseType = p.purchaseType
                        // Yearly and lifetime products share the small card. If both are present,
                        // the later one's trial days and price win.
                        smallTrialDays = p.freeTrialDays    // 记录年/终身订阅的试用天数
                        val title = p.title
                        val desc = p.desc
                        val price = p.formatPrice
                        val callback = PurchaseAction(presenter, p, 2)
                        buyLayout.smallCallback = callback
                        buyLayout.smallInfo = CardProductInfo(title, price)
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvSmallTitle?.text = title
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvSmallPrice?.text = price
                        buyLayout.updatePriceTexts()
                    }

                    // Only the first product with a formatted price sets the symbol. The symbol is
                    // the trimmed text before the first digit, so "$9.99" gives "$".
                    if (currencySymbol.isEmpty() && p.formatPrice.isNotEmpty()) {
                        var priceStr = p.formatPrice
                        for (i in 0 until priceStr.length) {
                            if (Character.isDigit(priceStr[i])) {
                                priceStr = priceStr.substring(0, i)
                                break
                            }
                        }
                        currencySymbol = priceStr.trim()
                        // If nothing comes before the first digit, the symbol is taken after the
                        // last digit instead: "9,99 €" gives " €", which trims to "€". A price
                        // with no digits keeps the whole string after the first pass.
                        if (currencySymbol.isEmpty()) {
                            priceStr = p.formatPrice
                            for (i in priceStr.lastIndex downTo 0) {
                                if (Character.isDigit(priceStr[i])) {
                                    priceStr = priceStr.substring(i + 1)
                                    break
                                }
                            }
                            currencySymbol = priceStr.trim()
                        }
                    }
                }

                // 2. 更新组件内部的价格数字、货币符号以及试用天数
                buyLayout.normalInfo = buyLayout.normalInfo.copy(
                    priceNumber = largePriceNumber,
                    purchaseType = bigPurchaseType,
                    currencySymbol = currencySymbol
                )
                // 普通档位：传入 middleTrialDays
                buyLayout.bigInfo = buyLayout.bigInfo.copy(
                    priceNumber = middlePriceNumber,
                    purchaseType = normalPurchaseType,
                    currencySymbol = currencySymbol,
                    freeTrialDays = middleTrialDays
                )
                // 年/终身：传入 smallTrialDays
                buyLayout.smallInfo = buyLayout.smallInfo.copy(
                    priceNumber = smallPriceNumber,
                    purchaseType = smallPurchaseType,
                    currencySymbol = currencySymbol,
                    freeTrialDays = smallTrialDays
                )

                // This branch runs only for isCHAccountSys. Here the big card is always selected,
                // and a struck-through original price is shown only when largePriceNumber is from
                // 1 to 127999. A missing big product leaves -1, which hides the original price.
                if (ErrorReporter.instance().isCHAccountSys()) {
                    // 大号价格在 1 到 128000 之间时，显示划线原价
                    if (largePriceNumber >= 1 && largePriceNumber < 128 * 1000) {
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigPrice?.textSize = 20f
                        // The 4 dp top margin is converted to pixels with the display density and
                        // truncated. At density 2.625, 4 × 2.625 = 10.5 gives 10 px. Layout params
                        // that are not margin params are left unchanged.
                        val lp = (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigPrice?.layoutParams
                        if (lp is ViewGroup.MarginLayoutParams) {
                            lp.topMargin =
                                (4 * buyLayout.context.resources.displayMetrics.density).toInt()
                        }

                        // 2. 显示原价，并加上中划线
                        val mViewBinding = buyLayout.mViewBinding as CommonBtnPannelBinding?
                        if (mViewBinding != null) {
                            // The original price reads the currency symbol followed by "128.0",
                            // for example "$128.0" or "€128.0". OR-ing the strike flag keeps any
                            // paint flags already set.
                            val tvOriginalPrice: TextView = mViewBinding.tvBigOriginalPrice
                            // 中划线公式：当前 paintFlags | Paint.STRIKE_THRU_TEXT_FLAG
                            tvOriginalPrice.text = currencySymbol + "128.0"
                            tvOriginalPrice.paintFlags =
                                tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            val lp2 = tvOriginalPrice.layoutParams
                            if (lp2 is ViewGroup.MarginLayoutParams) {
                                lp2.topMargin =
                                    (2 * buyLayout.context.resources.displayMetrics.density).toInt()
                            }
                            tvOriginalPrice.visibility = View.VISIBLE
                        }
                    } else {
                        (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigOriginalPrice?.visibility = View.GONE
                    }
                    // The BIG plan is selected whether or not the original price is shown.
                    buyLayout.selectPlan(PlanSize.BIG)
                } else {
                    (buyLayout.mViewBinding as CommonBtnPannelBinding?)?.tvBigOriginalPrice?.visibility = View.GONE
                    // Outside the CH account branch, no plan is selected here; the texts are
                    // refreshed from the copied infos.
                    buyLayout.updatePriceTexts()
                }
            }
            1 -> {
                val holder = arg as BindingAdapter.BindingViewHolder
                // Rows with a view type other than these two are left unbound.
                when (holder.itemViewType) {
                    2131558603 -> {
                        val item = holder.c() as PremiumFeatureItem
                        // The binding is created by reflection only on the first bind of a holder,
                        // then reused on later binds.
                        var featureBinding = holder.d as ItemPremiumFeatureBinding?
                        if (featureBinding == null) {
                            // view binding is created by reflection and cached on the holder
                            featureBinding = ItemPremiumFeatureBinding::class.java
                                .getMethod("bind", View::class.java)
                                .invoke(null, holder.itemView) as ItemPremiumFeatureBinding?
                                ?: throw NullPointerException("null cannot be cast to non-null type com.lp.diary.time.lock.databinding.ItemPremiumFeatureBinding")
                            holder.d = featureBinding
                        }
                        featureBinding.tvTitle.text = item.title
                        featureBinding.tvDesc.text = item.desc
                        // Glide.with(activity) ties the image load to the activity's lifecycle.
                        Glide.with(activity).load(item.icon).into(featureBinding.ivIcon)
                    }
                    2131558605 -> {
                        val item = holder.c() as PremiumTitleItem
                        var titleBinding = holder.d as ItemPremiumTitleBinding?
                        if (titleBinding == null) {
                            // view binding is created by reflection and cached on the holder
                            titleBinding = ItemPremiumTitleBinding::class.java
                                .getMethod("bind", View::class.java)
                                .invoke(null, holder.itemView) as ItemPremiumTitleBinding?
                                ?: throw NullPointerException("null cannot be cast to non-null type com.lp.diary.time.lock.databinding.ItemPremiumTitleBinding")
                            holder.d = titleBinding
                        }
                        titleBinding.tvTitle.text = item.title
                        titleBinding.tvSubtitle.text = item.desc
                        // Every bind sets a new listener that ignores repeat clicks within 500 ms.
                        // A click reaches the else branch of a new instance with id 2, which
                        // closes the page.
                        AppUtils.setDebouncedClickListener(titleBinding.ivClose, 500L, PurchaseListAction(activity, 2))
                    }
                }
            }
            else -> {
                // The cast is only a type check: a null value or a view that is not an ImageView
                // throws before the page closes.
                arg as ImageView
                activity.closePage()
            }
        }
    }
}
