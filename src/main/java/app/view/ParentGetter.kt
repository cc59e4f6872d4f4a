/*
 * Steps one level up a ViewParent chain by returning its parent.
 */
package app.view

import android.view.ViewParent

object ParentGetter : (ViewParent) -> ViewParent? {

    override fun invoke(view: ViewParent): ViewParent? {
        return view.parent
    }
}
