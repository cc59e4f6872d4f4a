package china.user

object ChinaUserConstants {
    /** User type stored for a newly registered account: the free type code. */
    const val DEFAULT_TYPE = "0"
}
