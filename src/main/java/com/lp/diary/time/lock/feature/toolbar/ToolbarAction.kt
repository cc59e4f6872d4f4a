package com.lp.diary.time.lock.feature.toolbar

import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType

/** A toolbar page's request to the editor: insert a to-do list of [todoType]. */
class ToolbarAction(val todoType: TodoType)
