package app.sound

/**
 * Marks a view that shows a recorded sound of an entry (the editor's sound block).
 */
interface SoundElement
