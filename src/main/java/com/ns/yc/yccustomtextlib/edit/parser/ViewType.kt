package com.ns.yc.yccustomtextlib.edit.parser

/**
 * Kinds of block in the rich editor's item list that callers look up by type: text edits,
 * images and to-do lists.
 */
enum class ViewType {
    TEXT,
    IMAGE,
    TODOLIST,
}
