package billing

/**
 * The account signed in to the app's account server, if any: the email sign-in
 * (EmailLoginCallback) sets it with the user info the server sent, sign-out clears it. Without
 * one ChinaHandle falls back to the stored user and starts no order.
 */
object AccountManager {
    @Volatile
    @JvmStatic
    var signedIn: Any? = null

    /** The signed-in account when it is a [T], else null. */
    inline fun <reified T> currentAccount(): T? = signedIn as? T
}
