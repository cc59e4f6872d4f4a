package app.notebook.ui

/** What a tap on a [SelectionDotView] runs (dispatched through ClickDispatcher kind 6). */
fun interface DateRangeCallback {
    fun invoke()
}
