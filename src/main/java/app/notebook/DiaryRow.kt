/*
 * One list item, either a month header label or a diary, told apart by which field is set.
 */
package app.notebook

import com.lp.diary.time.lock.database.table.Diary

data class DiaryRow(
    val month: String? = null,
    val diary: Diary? = null
) {
    override fun toString(): String = "Row(month=$month, diary=$diary)"
}
