/*
 * Base for walk states: next returns a file, or null when finished.
 */
package filetree

import java.io.File

abstract class FileWalkState(val root: File) {
    abstract fun next(): File?
}
