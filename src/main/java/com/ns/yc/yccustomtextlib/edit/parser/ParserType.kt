package com.ns.yc.yccustomtextlib.edit.parser

/**
 * The kind of block the HTML parser of the rich editor is in: text runs and line breaks are
 * joined into one text block; every other kind starts a block of its own. END closes the text.
 */
enum class ParserType {
    TEXT,
    NEW_LINE,
    TITLE,
    IMAGE,
    VIDEO,
    SOUND,
    TODOLIST,
    END,
}
