package editorstate

import touchrecord.TouchPoint

/**
 * Where the editor's cursor should go after a touch on the empty area: [cursorPoint] is the last
 * touch in raw screen coordinates shifted down by [offsetY] (the scroll offset of the content).
 */
class CursorPositionState(
    var offsetY: Float = 0f,
    var cursorPoint: TouchPoint? = null,
)
