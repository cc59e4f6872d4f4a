package androidx.work.impl.model

/**
 * The app's small holder: [a] and [b] hold two values for the code that shares it (a dialog's root
 * and card, a crash controller). Built as e_2(3) it is a click debouncer: a shared key, so buttons
 * given the same instance drop a click that comes too soon after another one (DebouncedClickListener).
 */
class e_2(@JvmField val kind: Int = 0) {
    @JvmField
    var a: Any? = null

    @JvmField
    var b: Any? = null
}
