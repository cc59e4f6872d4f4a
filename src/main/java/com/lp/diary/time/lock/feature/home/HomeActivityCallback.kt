/*
 * Callback taking one value, with its behaviour chosen by type: type 0 reads the value as a
 * Boolean and, when true, posts a k_2 task on the activity's main handler; any other type ignores
 * the value and reapplies the custom home background to the binding's backgroundView.
 */
package com.lp.diary.time.lock.feature.home

import android.util.Log
import app.background.CustomHomeBg
import com.airbnb.lottie.k_2

class HomeActivityCallback(
    private val activity: HomeActivity,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                // Throws if the value is null or not a Boolean.
                val isLocked = p1 as Boolean
                if (isLocked) {
                    activity.mainHandler.post(k_2(18, activity))
                }
            }
            else -> {
                Log.d("BgView", Thread.currentThread().name + ":!!!!!!initBg----homePageBgLiveData----refreshHomeBg")
                val bgManager = CustomHomeBg
                val binder = activity.binder
                bgManager.applyBackground(binder.backgroundView, null)
            }
        }
    }
}
