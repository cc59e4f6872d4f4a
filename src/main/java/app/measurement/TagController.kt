package app.measurement

/**
 * Holds the [host] one tag layout works for: the editor screen that owns a MetaLayoutView, whose
 * click handler opens its tag pickers there (MetaLayoutClickHandler casts it to the activity).
 */
class TagController(@JvmField val kind: Int, @JvmField val host: Any?)
