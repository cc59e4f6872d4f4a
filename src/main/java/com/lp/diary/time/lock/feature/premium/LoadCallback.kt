package com.lp.diary.time.lock.feature.premium

import com.lp.diff.common.data.ProductInfo

/**
 * The product list ChinaHandle.loadProducts hands back for PremiumActivity (kind 3). An empty list
 * posts the failure text to the purchase state; the page's plan cards need no list.
 */
class LoadCallback(private val activity: PremiumActivity, private val kind: Int) : (List<ProductInfo>) -> Unit {
    override fun invoke(products: List<ProductInfo>) {
        when (kind) {
            3 -> if (products.isEmpty()) activity.purchaseState.postValue("商品加载失败")
            else -> error("LoadCallback kind $kind")
        }
    }
}
