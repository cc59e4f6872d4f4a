package app.lock.callbacks

import app.dispatch3.EmptyValue

// Moved verbatim from NavigationActionHandler: tag 26 (a Void -> constant function; EmptyValue exists nowhere;
// nothing in the tree constructs NavigationActionHandler(26)). Stays in pending.
private fun navigationActionHandlerUnreachedTag26(o: Any?): Any? = when (26) {
        26 -> {
            // Only null passes this cast, and the result is always EmptyValue.DEFAULT.
            o as Void?
            EmptyValue.DEFAULT
        }
    else -> null
}
