/*
 * Produces one directory's share of a top-down walk. The first call asks onEnter and returns the
 * directory itself. The next call lists the children once, reporting a failed listing to onFail.
 * Later calls return the remaining children in listing order. Returning null ends this state, and
 * FileTreeWalkIterator then pops it.
 */
package filetree

import java.io.File
import kotlin.io.AccessDeniedException

class TopDownWalk(private val walker: FileTreeWalkIterator, rootDir: File) : DirectoryState(rootDir) {
    private var rootVisited = false
    private var children: Array<File>? = null
    private var childIndex = 0

    override fun next(): File? {
        if (!rootVisited) {
            // If onEnter declines, neither the directory nor any of its children appear.
            if (walker.walk.onEnter?.invoke(root) ?: true) {
                rootVisited = true
                return root
            }
            return null
        }

        val files = children

        if ((files == null || childIndex < files.size) && files == null) {
            children = root.listFiles()
            if (children == null) {
                walker.walk.onFail?.invoke(root, AccessDeniedException(root, reason = "Cannot list files in a directory"))
            }

            val freshFiles = children
            if (freshFiles == null || freshFiles.isEmpty()) {
                return null
            }

            return freshFiles[childIndex++]
        }

        val currentFiles = children
        if (currentFiles != null && childIndex < currentFiles.size) {
            return currentFiles[childIndex++]
        }

        return null
    }
}
