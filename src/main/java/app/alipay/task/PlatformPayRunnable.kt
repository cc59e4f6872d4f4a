package app.alipay.task

import alipay.AlipayPaymentHandler
import android.app.Activity
import purchase.PurchaseCallback

/**
 * Runs the platform payment for a server order off the main thread: the order string that the
 * app's server signed goes to the Alipay handler, which reports the outcome to [callback].
 */
class PlatformPayRunnable(
    private val activity: Activity,
    private val orderInfo: String,
    private val handler: AlipayPaymentHandler,
    private val callback: PurchaseCallback,
) : Runnable {
    override fun run() {
        handler.startPay(activity, orderInfo, callback)
    }
}
