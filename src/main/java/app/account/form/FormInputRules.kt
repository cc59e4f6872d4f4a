package app.account.form

import clicks.AccountRequest

/**
 * The account forms' input checks: an e-mail address must look like one, and a password or
 * verification code must have a length within the given bounds (both inclusive).
 */
object FormInputRules {
    @JvmStatic
    fun isEmailValid(email: String): Boolean = AccountRequest.isEmail(email)

    /** For example bounds 6 and 16 accept a password of 6 to 16 characters. */
    @JvmStatic
    fun isInRange(min: Int, max: Int, text: String): Boolean = text.length in min..max
}
