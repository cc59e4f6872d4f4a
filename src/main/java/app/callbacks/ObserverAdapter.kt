package app.callbacks

import androidx.lifecycle.Observer

/**
 * A LiveData observer that hands each value to [target]. [kind] only tells the call sites apart:
 * every kind forwards the value in the same way.
 */
class ObserverAdapter(val kind: Int, val target: (Any?) -> Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        target.invoke(value)
    }
}
