package com.lp.diary.time.lock.feature.editor.style

/**
 * The screens of the place picker sheet (LocationPickerPanel): the start screen, saved places,
 * manual entry, the current position, the permission request, renaming, a choice of candidates,
 * more actions for a place and deleting one.
 */
enum class DiaryScreen {
    HOME,
    HISTORY,
    MANUAL,
    CURRENT,
    PERMISSION,
    RENAME,
    CHOICES,
    MORE,
    DELETE,
}
