/*
 * Produces one directory's share of a bottom-up walk. The first call asks onEnter, lists the
 * children once and reports a failed listing to onFail. Each later call returns the next child,
 * and the directory itself comes last. FileTreeWalkIterator pushes a fresh state for every child
 * directory, so that subtree is emptied before the next sibling appears.
 */
package filetree

import java.io.File
import kotlin.io.AccessDeniedException

class BottomUpWalk(private val walker: FileTreeWalkIterator, rootDir: File) : DirectoryState(rootDir) {
    private var children: Array<File>? = null
    private var childIndex = 0
    private var rootVisited = false
    private var listFailed = false

    override fun next(): File? {
        if (!listFailed && children == null) {
            val shouldEnterRoot = walker.walk.onEnter?.invoke(root) ?: true
            if (!shouldEnterRoot) {
                return null
            }
            children = root.listFiles()
            if (children == null) {
                walker.walk.onFail?.invoke(root, AccessDeniedException(root, reason = "Cannot list files in a directory"))
                listFailed = true
            }
        }

        children?.let { files ->
            if (childIndex < files.size) {
                return files[childIndex++]
            }
        }

        if (!rootVisited) {
            rootVisited = true
            return root
        }

        return null
    }
}
