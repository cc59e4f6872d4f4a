package com.lp.diary.time.lock.feature.toolbar

/** What the toolbar's colour panel colours: the selected text, or its background (highlight). */
enum class TextColorMode {
    TEXT_COLOR,
    BACKGROUND_COLOR,
}
