/*
 * Argument error with a fixed message for a missing or invalid cloud review package.
 */
package com.lp.diary.time.lock.feature.sync

    class DiaryReviewCloudPackageException(
        cause: Exception? = null,
    ) : IllegalArgumentException("Cloud review package is missing or invalid", cause)
