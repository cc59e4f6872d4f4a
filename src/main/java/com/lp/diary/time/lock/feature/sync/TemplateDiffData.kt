/*
 * Pairs optional local and cloud templates with the kind of difference between them.
 */
package com.lp.diary.time.lock.feature.sync

import com.lp.diary.time.lock.data.cloud.CloudTemplate

    data class TemplateDiffData(
        val localData: CloudTemplate?,
        val cloudData: CloudTemplate?,
        val diffType: DiffType,
    )
