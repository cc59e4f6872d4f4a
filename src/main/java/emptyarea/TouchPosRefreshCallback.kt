package emptyarea

/**
 * Told about a touch on the empty area below the editor's content
 * (StoppableScrollView.emptyAreaTouchPosRefreshCallback).
 */
interface TouchPosRefreshCallback
