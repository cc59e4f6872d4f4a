/*
 * Runs the given picker block with the SELECT action and returns its result.
 */
package app.diary.sync

import dev.mediapicker.kit.PickerAction

internal suspend fun <T> pickerSelect(pick: suspend (PickerAction) -> T): T = pick(PickerAction.SELECT)
