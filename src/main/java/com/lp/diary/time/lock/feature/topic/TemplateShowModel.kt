/*
 * Wraps one TemplateInfo for list display; viewType is a getter that always returns 3.
 */
package com.lp.diary.time.lock.feature.topic

import com.lp.diary.time.lock.database.table.TemplateInfo

data class TemplateShowModel(
    val templateInfo: TemplateInfo
) {
    val viewType: Int
        get() = 3
}
