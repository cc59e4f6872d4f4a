package app.panel

import androidx.fragment.app.FragmentManager
import panel.ActionType

/** The host of a panel view: it carries out the panel's actions and shows its dialogs. */
interface ResultCallback {
    fun dispatchAction(type: ActionType, value: Any?)

    fun getFragmentManager(): FragmentManager
}
