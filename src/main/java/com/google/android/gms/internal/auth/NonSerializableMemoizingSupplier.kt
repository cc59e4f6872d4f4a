package com.google.android.gms.internal.auth

/**
 * A supplier that asks its delegate [a] once, keeps the value and then drops the delegate.
 * Not serializable.
 */
class NonSerializableMemoizingSupplier : Supplier {
    @Volatile
    @JvmField
    var a: Supplier? = null
    private var value: Any? = null

    override fun get(): Any? {
        val delegate = a
        if (delegate != null) {
            synchronized(this) {
                val current = a
                if (current != null) {
                    value = current.get()
                    a = null
                    return value
                }
            }
        }
        return value
    }

    override fun toString(): String = "Suppliers.memoize(" + (a ?: "<supplier that returned $value>") + ")"
}
