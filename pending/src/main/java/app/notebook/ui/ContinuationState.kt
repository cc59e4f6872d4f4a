/*
 * Holds the saved locals of a paused BookReaderView.loadPages call. invokeSuspend stores the
 * resumed value in result, sets the top bit of step, and calls loadPages again with this state as
 * its only non-null argument.
 */
package app.notebook.ui

class ContinuationState {
    var layoutSpec: Any? = null
    var bookReader: Any? = null
    var dataSource: Any? = null
    var loader: Any? = null
    var coverBitmap: Any? = null
    var database: Any? = null
    var owner: Any? = null
    var pageList: Any? = null
    var flag = false
    var list: List<Any?>? = null
    var offset = 0L
    var result: Any? = null
    var step = 0
    var pageSource: Any? = null

    fun invokeSuspend(m: Any?): Any {
        result = m
        // OR with Int.MIN_VALUE sets only the sign bit and keeps the low bits, so step 2 becomes
        // 0x80000002.
        step = step or Int.MIN_VALUE
        return BookReaderView.loadPages(null, null, null, null, null, null, null, null, null, null, false, this)
    }
}
