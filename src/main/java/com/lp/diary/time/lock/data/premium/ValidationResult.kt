/*
 * Holds the outcome of a check. The companion object builds success or failure results and holds
 * the error codes that failure callers pass in.
 */
package com.lp.diary.time.lock.data.premium

data class ValidationResult(
    val isValid: Boolean,
    val errorCode: Int = 0,
    val message: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val serverResponse: String? = null,
    val localValidation: Boolean = false,
    val confidenceScore: Double = 0.0
) {
    companion object {
        /**
         * errorCode stays 0 and timestamp is the construction time. The score defaults to 1.0
         * here, although the field itself defaults to 0.0.
         */
        fun success(confidenceScore: Double = 1.0) = ValidationResult(
            isValid = true,
            message = "Validation successful",
            confidenceScore = confidenceScore
        )

        /**
         * serverResponse stays null and confidenceScore stays 0.0.
         */
        fun failure(errorCode: Int, message: String) = ValidationResult(
            isValid = false,
            errorCode = errorCode,
            message = message
        )

        /**
         * The codes run from 1001 to 1005, so none of them collides with the default errorCode of
         * 0.
         */
        const val ERROR_EXPIRED = 1001
        const val ERROR_INVALID_LICENSE = 1002
        const val ERROR_DEVICE_LIMIT = 1003
        const val ERROR_NETWORK = 1004
        const val ERROR_SERVER = 1005
    }
}
