package accounts

/**
 * An account signed in to the app's account server: its email and the user info the server sent
 * with the sign-in.
 */
class AppAccount(val email: String, val userInfo: UserInfo) {

    /** The server's user type code ("0" normal, "1" subscription, "2" permanent) and the subscription's end. */
    class UserInfo(val userTypeCode: String, val vipTime: Long) {
        /** Permanent, or a subscription whose end is less than a day past (the grace ChinaHandle gives stored users too). */
        fun isVip(): Boolean = when (userTypeCode) {
            "2" -> true
            "1" -> System.currentTimeMillis() <= vipTime + android.text.format.DateUtils.DAY_IN_MILLIS
            else -> false
        }
    }
}
