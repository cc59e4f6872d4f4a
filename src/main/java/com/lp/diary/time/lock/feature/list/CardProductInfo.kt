/*
 * Describes one purchasable product; every field has a default, and priceNumber stays -1 when
 * unset.
 */
package com.lp.diary.time.lock.feature.list

import purchase.NonePurchaseType
import purchase.PurchaseType

data class CardProductInfo(
    val title: String = "",
    val price: String = "",
    val priceNumber: Long = -1,
    val purchaseType: PurchaseType = NonePurchaseType(),
    val currencySymbol: String = "",
    val freeTrialDays: Int = 0
)
