package clicks

/** The account field an email address goes in. */
fun String.isPhoneValid(): Boolean = AccountRequest.isEmail(trim())

/** 6 to 16 letters, digits or underscores. */
fun String.isPasswordValid(): Boolean = matches(Regex("^[A-Za-z0-9_]{6,16}$"))
