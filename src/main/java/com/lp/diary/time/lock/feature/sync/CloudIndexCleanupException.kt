package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem

/** Deleting a superseded index candidate ([file]) failed after the new index was published. */
class CloudIndexCleanupException(val file: CloudFileItem, cause: Throwable) :
    Exception("Index cleanup failed: ${file.name}", cause)

/** What a CloudIndexSession does after a cleanup failure: finish, reporting the failure. */
enum class CloudIndexCleanupPolicy {
    RETURN_WITH_FAILURE,
}
