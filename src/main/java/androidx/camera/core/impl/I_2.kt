package androidx.camera.core.impl

import android.content.res.Resources
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData

/**
 * Shared snippets of the app (hash-code steps of its value classes, message texts, dp offsets,
 * refresh signals) that the build had merged into one holder.
 */
object I_2 {

    /** One hash-code step: (acc + value's hash) * [factor]. */
    @JvmStatic
    fun h(value: Int, acc: Int, factor: Int): Int = (acc + Integer.hashCode(value)) * factor

    /** One hash-code step: (acc + value's hash) * [factor]. */
    @JvmStatic
    fun f(acc: Int, value: Float, factor: Int): Int = (acc + java.lang.Float.hashCode(value)) * factor

    /** One hash-code step: (acc + value's hash) * [factor]. */
    @JvmStatic
    fun j(acc: Int, factor: Int, value: Any?): Int = (acc + (value?.hashCode() ?: 0)) * factor

    /** One hash-code step: (acc + value's hash) * [factor]. */
    @JvmStatic
    fun l(acc: Int, factor: Int, value: Boolean): Int = (acc + java.lang.Boolean.hashCode(value)) * factor

    /** [prefix], [first], [separator], [second]. */
    @JvmStatic
    fun n(first: Int, second: Int, prefix: String, separator: String): String = prefix + first + separator + second

    /** [prefix], [first], [middle], [second], [suffix]. */
    @JvmStatic
    fun o(first: Int, second: Int, prefix: String, middle: String, suffix: String): String =
        prefix + first + middle + second + suffix

    /** [px] plus [dp] density-independent pixels. */
    @JvmStatic
    fun g(dp: Int, px: Int): Int = px + (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Adds [child] to [parent] with LinearLayout params of the given size and weight. */
    @JvmStatic
    fun u(width: Int, height: Int, weight: Float, parent: LinearLayout, child: View) {
        parent.addView(child, LinearLayout.LayoutParams(width, height, weight))
    }

    /**
     * Fires a refresh signal: sets the current time on [signal] so its observers run (they read
     * the value as a Long timestamp).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun x(signal: MutableLiveData<*>) {
        (signal as MutableLiveData<Any?>).value = System.currentTimeMillis()
    }
}
