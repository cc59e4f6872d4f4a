/*
 * Adapts a one-argument function into a LiveData Observer that hands every emitted value to that
 * function. The integer type picks which interface target is cast to before it is called, and
 * getFunctionDelegate applies the same cast, so the two when blocks must stay in step. Equality
 * and hashing go through that delegate, so two separately built wrappers around one function
 * compare equal and hash alike.
 */
package app.backup

import androidx.lifecycle.Observer
import app.callbacks.ActionDispatcher
import app.callbacks.CallbackDispatcher
import app.dialog.StatelessActionDispatcher
import app.account.form.EmailAccountClickHandler
import app.onboarding.PaywallResultHandler
import app.progress.ProgressDialogCallback
import app.notebook.NotebookQuickAddCallback
import app.panel.PanelActionHandler
import app.ui.todo.TodoListPageLambda
import app.setting.ui.SettingOneArgAction
import app.diary.dispatch.LambdaDispatcher
import app.topbar.actions.TopBarClickHandler
import com.lp.diary.time.lock.feature.chart.ActionDispatcher as ChartUpdateAction
import com.lp.diary.time.lock.feature.chart.SummaryClickListener
import com.lp.diary.time.lock.feature.list.CardClickListener
import com.lp.diary.time.lock.feature.dialog.DialogLayerInitializer
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import kotlin.jvm.internal.FunctionAdapter

/** Observer adapter whose [type] selects the concrete callback that [target] is invoked as. */
class ObserverWrapper(
    val type: Int,
    val target: Function1<Any?, Any?>,
) : Observer<Any?>, FunctionAdapter {

    /**
     * Runs the cast on every emission rather than at construction, so a target that does not
     * implement the interface for its code only fails, with ClassCastException, when the first
     * value arrives.
     */
    override fun onChanged(value: Any?) {
        // Any code outside 0 to 27, negative ones included, falls through to the
        // TopBarClickHandler branch.
        when (type) {
            0 -> (target as StatelessActionDispatcher).invoke(value)
            1 -> (target as EmailAccountClickHandler).invoke(value)
            2 -> (target as PaywallResultHandler).invoke(value)
            3 -> (target as ProgressDialogCallback).invoke(value)
            4 -> (target as CallbackDispatcher).invoke(value)
            // Codes 5, 6, 19 and 21 call target with no cast, so any Function1 works for them.
            5 -> target.invoke(value)
            6 -> target.invoke(value)
            7 -> (target as CallbackDispatcher).invoke(value)
            8 -> (target as NotebookQuickAddCallback).invoke(value)
            9 -> (target as PanelActionHandler).invoke(value)
            10 -> (target as CallbackDispatcher).invoke(value)
            11 -> (target as TodoListPageLambda).invoke(value)
            12 -> (target as SettingOneArgAction).invoke(value)
            13 -> (target as ActionDispatcher).invoke(value)
            14 -> (target as LambdaDispatcher).invoke(value)
            15 -> (target as LambdaDispatcher).invoke(value)
            16 -> (target as SummaryClickListener).invoke(value)
            17 -> (target as LambdaDispatcher).invoke(value)
            18 -> (target as LambdaDispatcher).invoke(value)
            19 -> target.invoke(value)
            20 -> (target as LambdaDispatcher).invoke(value)
            21 -> target.invoke(value)
            22 -> (target as CardClickListener).invoke(value)
            23 -> (target as ChartUpdateAction).invoke(value)
            24 -> (target as LambdaDispatcher).invoke(value)
            25 -> (target as DialogLayerInitializer).invoke(value)
            26 -> (target as ActivityActionHandler).invoke(value)
            27 -> (target as ActivityActionHandler).invoke(value)
            else -> (target as TopBarClickHandler).invoke(value)
        }
    }

    /**
     * A cast never yields a new object, so this returns target itself or throws; it only tests the
     * type for the code.
     */
    override fun getFunctionDelegate(): Function<*> = when (type) {
        0 -> target as StatelessActionDispatcher
        1 -> target as EmailAccountClickHandler
        2 -> target as PaywallResultHandler
        3 -> target as ProgressDialogCallback
        4 -> target as CallbackDispatcher
        // These uncast codes line up with the uncast branches in onChanged.
        5 -> target
        6 -> target
        7 -> target as CallbackDispatcher
        8 -> target as NotebookQuickAddCallback
        9 -> target as PanelActionHandler
        10 -> target as CallbackDispatcher
        11 -> target as TodoListPageLambda
        12 -> target as SettingOneArgAction
        13 -> target as ActionDispatcher
        14 -> target as LambdaDispatcher
        15 -> target as LambdaDispatcher
        16 -> target as SummaryClickListener
        17 -> target as LambdaDispatcher
        18 -> target as LambdaDispatcher
        19 -> target
        20 -> target as LambdaDispatcher
        21 -> target
        22 -> target as CardClickListener
        23 -> target as ChartUpdateAction
        24 -> target as LambdaDispatcher
        25 -> target as DialogLayerInitializer
        26 -> target as ActivityActionHandler
        27 -> target as ActivityActionHandler
        else -> target as TopBarClickHandler
    }

    /**
     * Matches any Observer that is also a FunctionAdapter with an equal delegate, e.g. a wrapper
     * with code 5 and one with code 19 around the same function are equal, letting a separate
     * wrapper find a registered one.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
                functionDelegate == other.functionDelegate

    /**
     * Uses the same delegate as equals so equal wrappers hash alike; evaluating it repeats the
     * cast and can throw the same way.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
