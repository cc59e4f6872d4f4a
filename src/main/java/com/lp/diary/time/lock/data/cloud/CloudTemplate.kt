/*
 * Holds one template record for cloud sync, serialized by Moshi. It copies the same seven fields
 * one to one to and from the TemplateInfo database row.
 */
package com.lp.diary.time.lock.data.cloud

import com.lp.diary.time.lock.database.table.TemplateInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudTemplate(
    var uuid: String,
    var templateName: String,
    var templateDesc: String,
    var templateJson: String,
    var sortNum: Int,
    var lastUpdateTime: Long,
    var status: Int
) {

    // Status 3 marks a deleted template
    fun isDeleted(): Boolean {
        return status == 3
    }

    companion object {
        const val TAG = "CloudLabTag"

        /**
         * The arguments are positional, so their order must match the constructor's declaration
         * order.
         */
        fun generateByModel(model: TemplateInfo): CloudTemplate {
            return CloudTemplate(
                model.uuid,
                model.templateName,
                model.templateDesc,
                model.templateJson,
                model.sortNum,
                model.lastUpdateTime,
                model.status
            )
        }

    }

    /**
     * Named arguments keep this independent of TemplateInfo's parameter order; any TemplateInfo
     * property not listed here gets its constructor default.
     */
    fun generateTemplateInfo(): TemplateInfo {
        return TemplateInfo(
            templateName = templateName,
            templateDesc = templateDesc,
            templateJson = templateJson,
            sortNum = sortNum,
            lastUpdateTime = lastUpdateTime,
            uuid = uuid,
            status = status
        )
    }

}
