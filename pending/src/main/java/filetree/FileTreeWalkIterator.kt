/*
 * Turns a FileWalk into a lazy iterator by keeping a stack of per-directory states. computeNext
 * asks the top state for a file and pops any state that returns null. It pushes a new state
 * whenever a child directory comes up, so the tree is walked depth-first. Say A holds f and B/g,
 * and listFiles lists f before B: top-down yields A, f, B, g, and bottom-up yields f, g, B, A.
 */
package filetree

import iteration.ComputingIterator
import java.io.File
import java.util.ArrayDeque
import kotlin.io.FileWalkDirection

class FileTreeWalkIterator(val walk: FileWalk) : ComputingIterator<File>() {
    private val stack = ArrayDeque<FileWalkState>()

    init {
        if (walk.start.isDirectory) {
            stack.push(createWalkState(walk.start))
        } else if (walk.start.isFile) {
            stack.push(SingleFileState(walk.start))
        } else {
            // nothing to walk
            state = 2
        }
    }

    override fun computeNext() {
        var next: File? = null

        while (true) {
            val walkState = stack.peek() ?: break
            next = walkState.next()
            if (next == null) {
                stack.pop()
                continue
            }
            // A state's own root is handed out as a result rather than entered again, or that
            // directory would be pushed without end.
            if (next == walkState.root || !next.isDirectory) {
                break
            }
            if (stack.size >= Int.MAX_VALUE) {
                break
            }
            stack.push(createWalkState(next))
            next = null
        }

        // state 1: a next file is set, state 2: the walk is finished
        if (next != null) {
            nextValue = next
            state = 1
        } else {
            state = 2
        }
    }

    private fun createWalkState(next: File): DirectoryState {
        return when (walk.direction) {
            FileWalkDirection.TOP_DOWN -> TopDownWalk(this, next)
            FileWalkDirection.BOTTOM_UP -> BottomUpWalk(this, next)
        }
    }
}
