package app.lambda

/**
 * Lambda 常量返回 false
 */
object FalseProvider : () -> Boolean {
    /**
     * Always returns false, and this single instance is shared by every caller.
     */
    override fun invoke(): Boolean = false
}
