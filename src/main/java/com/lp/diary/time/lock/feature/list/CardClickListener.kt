/*
 * Handles one event for a CommonBtnPannel, and the action code fixed at construction picks which
 * one. Codes 1, 2 and 3 select the BIG, NORMAL and SMALL plan. Code 0 turns payment on or off from
 * a user info value. Any other code runs the callback of the plan currently selected.
 */
package com.lp.diary.time.lock.feature.list

import china.user.ChinaUserCoreInfo
import policy.ChinaUserPolicy
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView

class CardClickListener(val panel: CommonBtnPannel, val action: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (action) {
            1 -> {
                // The cast throws ClassCastException when the value is not a MaterialCardView; the
                // card itself is not used further.
                value as MaterialCardView
                panel.selectPlan(PlanSize.BIG)
            }
            2 -> {
                value as MaterialCardView
                panel.selectPlan(PlanSize.NORMAL)
            }
            3 -> {
                value as MaterialCardView
                panel.selectPlan(PlanSize.SMALL)
            }
            0 -> {
                // A null info leaves the panel's payment state unchanged, unlike
                // PerActivity.onResume, which disables payment in that case.
                val info = value as ChinaUserCoreInfo?
                if (info != null) {
                    if (info.policy == ChinaUserPolicy.PhaseA1) {
                        panel.disablePayment()
                    } else {
                        val user = D1_2.p()
                        if (user != null) {
                            if (user.userTypeCode != "2") {
                                panel.enablePayment()
                            } else {
                                panel.disablePayment()
                            }
                        } else {
                            panel.disablePayment()
                        }
                    }
                }
            }
            else -> {
                value as MaterialCardView
                // Ordinals 0, 1 and 2 map to the big, normal and small callbacks. A null callback
                // is skipped, and any other ordinal throws.
                when (panel.plan.ordinal) {
                    0 -> panel.bigCallback?.invoke()
                    1 -> panel.normalCallback?.invoke()
                    2 -> panel.smallCallback?.invoke()
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
