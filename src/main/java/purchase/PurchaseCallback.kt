package purchase

/**
 * The outcome of a purchase started through ErrorReporter.purchaseProduct: a failure with its
 * message, a cancellation, or a paid order, after which the caller syncs the account (cause
 * says why).
 */
interface PurchaseCallback {
    fun onFailure(msg: String)

    fun cancel()

    fun startCloudSync(cause: String)
}
