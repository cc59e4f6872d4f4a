package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem

/**
 * Pairs a cloud file with its exact flag; data class equality compares both fields.
 */
data class ReviewPackageCandidate(
    val file: CloudFileItem,
    val exact: Boolean
)
