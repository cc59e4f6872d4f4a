/*
 * Signals that a cloud storage space limit was reached.
 */
package com.lp.common.cloud.data.error

class CloudSpaceLimitException(message: String) : Exception(message)
