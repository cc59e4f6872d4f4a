/*
 * Holds one editor session's original and current diary and template, its flags, and the file
 * paths added and removed. The uuid ties it to its session.
 */
package app.ad

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import java.util.ArrayList

data class DiaryEditorRetainedState(
    val uuid: String,
    val originalDiary: Diary?,
    val currentDiary: Diary,
    val originalTemplateInfo: TemplateInfo?,
    val currentTemplateInfo: TemplateInfo?,
    val isNewDiary: Boolean,
    val forEditTemplate: Boolean,
    val templateUUID: String?,
    val isEdit: Boolean,
    val addedFilePaths: ArrayList<String>,
    val removedFilePaths: ArrayList<String>,
)
