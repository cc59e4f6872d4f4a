package app.state

/** Holds a mode number. */
class ModeHolder(@JvmField var mode: Int)
