package app.lock.callbacks

/**
 * A security question: its index into the question list and the answer given. A question the
 * user chose alone (the older single-question form) must be answered exactly.
 */
data class SecurityQuestion(
    val answer: String,
    val index: Int,
    val isUserChoice: Boolean,
)
