/*
 * Exception that pairs a short code string with its message.
 */
package dev.livemedia.core

class LiveMediaException(
    val code: String,
    message: String,
) : Exception(message)
