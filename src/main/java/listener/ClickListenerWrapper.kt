package listener

import android.view.View

/**
 * Click listeners that the build merged into one class; [tag] picks the branch.
 * 5: the store's restore-purchase link runs [action].
 */
class ClickListenerWrapper(private val tag: Int, private val action: Function0<Any?>) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (tag) {
            5 -> action()
        }
    }
}
