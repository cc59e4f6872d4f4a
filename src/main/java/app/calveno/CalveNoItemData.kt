package app.calveno

import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType

/**
 * hadChecked records the checked state alongside the row's content and type.
 */
data class CalveNoItemData(
    val content: CharSequence,
    val todoType: TodoType,
    val hadChecked: Boolean
)
