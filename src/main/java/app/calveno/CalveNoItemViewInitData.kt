/*
 * Holds what a to-do row needs at init: panel width and container, editor host, marker type and
 * initial checked state.
 */
package app.calveno

import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType
import richeditor.view.RichEditorHost
import ui.base.BaseViewInitData

data class CalveNoItemViewInitData(
    val pannelWidth: Int,
    val supporter: RichEditorHost,
    val calveNoListLayoutView: CalveNoListLayoutView,
    val todoType: TodoType,
    val hadChecked: Boolean
) : BaseViewInitData
