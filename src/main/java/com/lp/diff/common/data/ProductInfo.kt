/*
 * Holds one purchasable product: display text, purchase type, numeric price, the raw SDK object
 * and free trial days.
 */
package com.lp.diff.common.data

import purchase.PurchaseType

data class ProductInfo(
    val identifier: String,
    val title: String,
    val desc: String,
    val formatPrice: String,
    val purchaseType: PurchaseType,
    val priceNumber: Long,
    val productSDKBean: Any,
    val freeTrialDays: Int = 0,
) {

}
