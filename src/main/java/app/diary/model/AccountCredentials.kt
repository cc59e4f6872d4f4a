package app.diary.model

/**
 * A row of the UserInfo table: the signed-in account kept on this device. userTypeCode holds the
 * server's user type code; expirationTime is when that type ends.
 */
data class AccountCredentials(
    val id: Int?,
    var email: String,
    var password: String,
    var userTypeCode: String,
    var expirationTime: Long
)
