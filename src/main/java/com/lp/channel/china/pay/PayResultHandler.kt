package com.lp.channel.china.pay

import purchase.PurchaseCallback
import purchase.PurchaseType

/**
 * The pay result of one ChinaHandle.purchaseProduct order (kind 5), passed on to the caller's
 * callback. A paid order asks for the cloud sync that refreshes the membership from the server.
 */
class PayResultHandler(
    private val kind: Int,
    private val callback: PurchaseCallback?,
    private val payManager: ChinaPayManager,
    private val purchaseType: PurchaseType,
) : PurchaseCallback {
    init {
        require(kind == 5) { "PayResultHandler kind $kind" }
    }

    override fun onFailure(msg: String) {
        callback?.onFailure(msg)
    }

    override fun cancel() {
        callback?.cancel()
    }

    override fun startCloudSync(cause: String) {
        callback?.startCloudSync(cause)
    }
}
