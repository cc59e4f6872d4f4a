package state

/** Holds a value and whether it is set. */
class ValueHolder(@JvmField var value: Any?, @JvmField var isSet: Boolean)
