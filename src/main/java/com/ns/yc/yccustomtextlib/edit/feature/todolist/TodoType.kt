package com.ns.yc.yccustomtextlib.edit.feature.todolist

/**
 * How a to-do list row is marked: a plain dot, or a checkbox that can be ticked.
 */
enum class TodoType {
    DOT,
    NORMAL_CHECKBOX
}
