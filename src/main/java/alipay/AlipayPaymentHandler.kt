package alipay

import android.app.Activity
import purchase.PurchaseCallback

/**
 * Stand-in for the app's Alipay payment handler: the Alipay SDK (a vendor payment service) is not
 * on this host, so no payment can be made and every order ends unpaid through [PurchaseCallback.onFailure].
 */
class AlipayPaymentHandler {

    /** [orderInfo] is the server's signed order string; here the payment always fails (unpaid). */
    fun startPay(activity: Activity, orderInfo: String, callback: PurchaseCallback) {
        callback.onFailure("支付宝支付不可用")
    }
}
