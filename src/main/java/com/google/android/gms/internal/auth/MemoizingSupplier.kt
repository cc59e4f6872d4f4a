/*
 * Caches the delegate's first result behind a double-checked lock; both fields are transient, so a
 * deserialized copy starts uninitialized and asks its delegate again.
 */
package com.google.android.gms.internal.auth

import java.io.Serializable

/** A serializable supplier that asks its delegate once and then keeps the value. */
class MemoizingSupplier(@JvmField val delegate: Supplier) : Supplier, Serializable {
    @Volatile
    @Transient
    private var initialized = false
    @Transient
    private var value: Any? = null

    override fun get(): Any? {
        if (!initialized) {
            synchronized(this) {
                // Checked again under the lock, because another thread may have stored the value
                // while this one waited.
                if (!initialized) {
                    value = delegate.get()
                    // Set after the value is written, so the volatile read of true also makes that
                    // value visible to other threads.
                    initialized = true
                    return value
                }
            }
        }
        return value
    }

    override fun toString(): String = "Suppliers.memoize(" + (if (initialized) "<supplier that returned $value>" else delegate) + ")"
}
