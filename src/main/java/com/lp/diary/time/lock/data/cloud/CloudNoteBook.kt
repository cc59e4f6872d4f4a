package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass
import app.diary.model.NoteBookSettings as NoteBook

@JsonClass(generateAdapter = true)
data class CloudNoteBook(
    var uuid: String,
    var name: String,
    var bg: String,
    var sortNum: Int,
    var lastUpdateTime: Long,
    var status: Int
) {
    /**
     * The fields copy across; the notebook's custom properties are left null.
     */
    fun generateNoteBook():NoteBook{
        return NoteBook(
            uuid,
            name,
            bg,
            sortNum,
            lastUpdateTime,
            status,
            null
        )
    }

    /**
     * A status of 3 marks a deleted notebook.
     */
    fun isDeleted():Boolean{
        return status == 3
    }

    companion object{
        const val TAG = "CloudNoteBook"
        /**
         * Copies every field from the model; inverse of generateNoteBook apart from the
         * properties.
         */
        fun generateByModel(model:NoteBook):CloudNoteBook{
            return CloudNoteBook(
                model.uuid,
                model.name,
                model.bg,
                model.sortNum,
                model.lastUpdateTime,
                model.status
            )
        }
    }
}
