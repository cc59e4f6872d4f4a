/*
 * Implements a one-boolean callback whose effect on the shared Ref depends on mode. Modes 0, 1 and
 * 2, and any value other than 3, store the result and differ only in logging. Mode 3 only reads
 * the Ref and shows a success or error toast while it is still false.
 */
package app.vip

import android.util.Log
import androidx.work.impl.model.f
import app.toast.ToastHelper
import kotlin.jvm.internal.Ref

// Boolean result callback; [mode] selects how the result is stored, logged or shown.
class VipValidationCallback(private val ref: Ref.BooleanRef, private val mode: Int) : (Boolean) -> Unit {

    /**
     * The owner argument is ignored; only ref and mode are kept.
     */
    constructor(ref: Ref.BooleanRef, owner: Any?, mode: Int) : this(ref, mode)

    override fun invoke(it: Boolean) {
        when (mode) {
            0 -> {
                ref.element = it
                Log.d("VipSubscriptionValidator", "Async VIP subscription validation: ${ref.element}")
            }
            1 -> ref.element = it
            2 -> {
                ref.element = it
                Log.d("SecondaryProxy", "Async verification callback result: ${ref.element}")
            }
            3 -> {
                if (!ref.element) {
                    if (it) {
                        ToastHelper.showSuccess(f.k(2131952592), false)
                    } else {
                        ToastHelper.showError(f.k(2131952590), false)
                    }
                }
            }
            else -> {
                ref.element = it
                Log.d("SubscriptionDetector", "Async subscription detection: ${ref.element}")
            }
        }
    }
}
