package com.ns.yc.yccustomtextlib.edit.parser

/** The media and list nodes of a diary's HTML that a node filter may drop. */
enum class RichNodeType {
    IMG,
    VIDEO,
    SOUND,
    TODOLIST,
}
