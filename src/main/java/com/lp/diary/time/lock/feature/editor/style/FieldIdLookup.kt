/*
 * Maps a string id back to its DiaryMetadataField, or null when no entry matches.
 */
package com.lp.diary.time.lock.feature.editor.style

object FieldIdLookup {

    @JvmStatic
    fun findById(id: String): DiaryMetadataField? {
        return DiaryMetadataField.entries.firstOrNull { field ->
            field.id == id
        }
    }
}
