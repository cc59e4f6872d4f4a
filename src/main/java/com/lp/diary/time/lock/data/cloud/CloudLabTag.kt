/*
 * Holds one tag as it is stored in the cloud, copies it from and back to the local TagLab model,
 * and treats status 3 as deleted.
 */
package com.lp.diary.time.lock.data.cloud

import app.diary.model.TagLab
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CloudLabTag(
    var uuid: String,
    var name: String,
    var sortNum: Int,
    var lastUpdateTime: Long,
    var status: Int
    ) {
    companion object {

         const val TAG = "CloudLabTag"


        public fun generateByModel(tagLabModel: TagLab): CloudLabTag {
            return CloudLabTag(
                tagLabModel.uuid,
                tagLabModel.name,
                tagLabModel.sortNum,
                tagLabModel.lastUpdateTime,
                tagLabModel.status
            )
        }
    }
    fun generateLabTag() :TagLab{
        // The local id is passed as null, and uuid moves from first place here to fifth in
        // TagLab's argument order.
        return TagLab(
            null,
            name,
            sortNum,
            lastUpdateTime,
            uuid,
            status
        )
    }

    fun isDeleted() :Boolean{
        return status == 3
    }




}
