package app.ui

/**
 * A selection listener that wraps a Kotlin function; [SpinnerAdapter] calls [function] with the
 * old index, the old item, the new index and the new item.
 */
class FunctionListener(@JvmField val function: Function<*>)
