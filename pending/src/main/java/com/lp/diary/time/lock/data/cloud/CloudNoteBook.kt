package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass
import model.NoteBook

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
     * The first NoteBook argument is left null; the other fields copy across.
     */
    fun generateNoteBook():NoteBook{
        return NoteBook(
            null,
            name,
            bg,
            sortNum,
            lastUpdateTime,
            uuid,
            status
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
         * Copies every field from the model; inverse of generateNoteBook apart from its null first
         * argument.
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
