package asset

/**
 * Runs right before each gallery row is inserted while LiveMediaGallery.runWithCallback holds it
 * for the thread, for instance to fail or count inserts.
 */
interface GalleryInsertHook : () -> Any?
