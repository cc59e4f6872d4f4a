/*
 * Wraps a cause and uses the operation label as its message.
 */
package dev.livemedia.kit

class LiveTeltaDorException(
    val operation: String,
    cause: Throwable,
) : Exception(operation, cause)
