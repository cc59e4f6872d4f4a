package billing

/**
 * The account signed in to the app's account server, if any. This host has no account server
 * (sign-in stand-in): no sign-in stores one, so ChinaHandle falls back to the stored user.
 */
object AccountManager {
    @Volatile
    @JvmStatic
    var signedIn: Any? = null

    /** The signed-in account when it is a [T], else null. */
    inline fun <reified T> currentAccount(): T? = signedIn as? T
}
