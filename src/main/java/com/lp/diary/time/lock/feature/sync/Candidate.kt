/*
 * Holds one cloud file with its downloaded bytes, parsed value and temporary flag.
 */
package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem

internal data class Candidate(
    val file: CloudFileItem,
    val bytes: ByteArray,
    val value: Any?,
    val temporary: Boolean
)
