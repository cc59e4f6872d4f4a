// Moved verbatim out of EditorCallback.kt: the book shelf's open and remove callbacks, which nothing
// builds (the shelf view they served is created nowhere) and which name notebook.BookEntry, a class
// that exists nowhere. This file stays in pending (README: What stays in pending/).
package app.notebook.ui

import notebook.BookEntry

/** Opens the given book through [controller]. */
internal fun mediaListCallback(controller: ShelfController, black: Boolean): (BookEntry, Boolean) -> Unit =
    { value, white ->
        controller.openWithCover(value, true, white, black)
    }

/** Removes the given book through [controller]. */
internal fun longClickListener(controller: ShelfController, black: Boolean): (BookEntry, Boolean) -> Unit =
    { value, white ->
        controller.removeBook(value, archive = black, animate = white)
    }
