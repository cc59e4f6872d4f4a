package china.user

/**
 * A China account's plan, from the server's user type code: "0" free, "1" VIP (subscription),
 * "2" lifetime VIP.
 */
enum class UserPlan(val code: String) {
    FREE("0"),
    VIP("1"),
    LIFETIME_VIP("2");

    /** True for the paying plans (VIP or lifetime VIP). */
    fun isPaying(): Boolean = this == VIP || this == LIFETIME_VIP
}
