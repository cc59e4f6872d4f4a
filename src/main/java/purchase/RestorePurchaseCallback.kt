package purchase

/**
 * The outcome of ErrorReporter.restorePurchaseProduct: whether the account's purchases were
 * restored (false also when no account is signed in or the request failed).
 */
interface RestorePurchaseCallback {
    fun onRestoreResult(restored: Boolean)
}
