/*
 * An exception that carries only a message, with no extra fields or cause.
 */
package com.lp.diary.time.lock.data.cloud

class CloudVersionException(message: String) : Exception(message)
