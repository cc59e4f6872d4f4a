package com.lp.diary.time.lock.feature.topic

import com.lp.diary.time.lock.database.table.TemplateInfo
import listmodel.ItemTypeModel

data class TemplateShowModel(
    val templateInfo: TemplateInfo
) : ItemTypeModel {
    /**
     * The fixed view type 3 marks this row as a template entry. It must differ from other row
     * types shown in the same list.
     */
    override val viewType: Int
        get() = 3
}
