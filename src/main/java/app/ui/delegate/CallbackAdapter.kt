/*
 * CallbackAdapter plays one of three roles, each using code as its parameter. As a property
 * delegate it computes a value once per view and stores it as a view tag keyed by code. As an
 * insets listener it pads a view's bottom for a DiaryReviewBottomSheet. As an accessibility
 * command it sets a SideSheetBehavior to state code. The role in use decides what target must be:
 * a one-argument block, the bottom sheet or the behavior.
 */
package app.ui.delegate

import android.view.View
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener
import androidx.core.view.accessibility.AccessibilityViewCommand as ActionPerformer
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments as ViewAction
import com.airbnb.lottie.k_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.lp.diary.time.lock.feature.review.DiaryReviewBottomSheet
import kotlin.reflect.KProperty

class CallbackAdapter(val code: Int, val kind: Int, val target: Any) : ActionPerformer,
    ViewListener {
    constructor(code: Int, target: (Any?) -> Any?) : this(code, 3, target)
    constructor(code: Int, target: DiaryReviewBottomSheet) : this(code, 4, target)

    // Caches the block's result as a view tag under the given key
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        val view = thisRef as View
        val i: Int = this.code
        // A null tag means the value has not been computed yet, so a block that returns null runs
        // again on every read.
        if (view.getTag(i) == null) {
            view.setTag(i, (target as (Any?) -> Any?).invoke(view))
        }
        return view.getTag(i)
    }

    override fun onApplyWindowInsets(actionView: View, insets: RestoreFiles): RestoreFiles {
        val typeInsets = insets.getInsets(146)
        val i = typeInsets.bottom
        val basicPaddingView = actionView
        // The bottom padding is the larger of code and the bottom inset from getInsets(146). For
        // example, code 24 with inset 48 gives 48, and with inset 0 gives 24.
        basicPaddingView.setPadding(
            basicPaddingView.getPaddingLeft(),
            basicPaddingView.getPaddingTop(),
            basicPaddingView.getPaddingRight(),
            maxOf(
                (this.code), i
            )
        )
        // After padding, k_2(21, sheet) is posted to the view's queue, and the insets are returned
        // as received.
        basicPaddingView.post(k_2(21, (target as DiaryReviewBottomSheet)))
        return insets
    }

    override fun perform(view: View, arguments: ViewAction?): Boolean {
        val behavior = target as SideSheetBehavior<*>
        behavior.setState(code)
        // Always reports the action as handled after setting the state to code.
        return true
    }
}
