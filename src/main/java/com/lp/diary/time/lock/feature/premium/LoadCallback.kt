package com.lp.diary.time.lock.feature.premium

import com.lp.diff.common.data.ProductInfo

/**
 * The product list ChinaHandle.loadProducts hands back for PremiumActivity (kind 3): its plan cards
 * show the products; an empty list posts the failure text to the purchase state.
 */
class LoadCallback(private val activity: PremiumActivity, private val kind: Int) : (List<ProductInfo>) -> Unit {
    override fun invoke(products: List<ProductInfo>) {
        when (kind) {
            3 -> if (products.isEmpty()) activity.purchaseState.postValue("商品加载失败")
                else (activity.binder.btnPanel as PremiumBtnPannel).showProducts(products)
            else -> error("LoadCallback kind $kind")
        }
    }
}
