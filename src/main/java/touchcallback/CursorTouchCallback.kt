package touchcallback

import emptyarea.TouchPosRefreshCallback

/**
 * The empty-area touch callback that moves the cursor: StoppableScrollView writes the touch into
 * [target], a CursorPositionState.
 */
class CursorTouchCallback(val target: Any) : TouchPosRefreshCallback
