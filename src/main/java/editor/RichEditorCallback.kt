package editor

/**
 * The rich editor's inner callback, which it hands to the blocks it creates (images, videos,
 * sounds) so they can reach back to the editor that holds them.
 */
interface RichEditorCallback
