package com.lp.channel.china.pay

import alipay.AlipayPaymentHandler

/**
 * The China channel's payment entry: the Alipay payment that ChinaHandle hands each server order
 * to. AlipayPaymentHandler is the stand-in for the vendor SDK, so every order ends unpaid.
 */
class ChinaPayManager private constructor() {
    val payApi = AlipayPaymentHandler()

    companion object {
        @JvmStatic
        val instance: ChinaPayManager by lazy { ChinaPayManager() }
    }
}
