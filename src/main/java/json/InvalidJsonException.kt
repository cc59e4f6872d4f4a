package json

/** Text that is not well-formed JSON (a syntax error, trailing data or an unsupported value). */
class InvalidJsonException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
