package com.lp.diary.time.lock.feature.premium

import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.util.AppContextProvider

/**
 * PremiumActivity's observers of its purchase (0), feature (1) and restore (2) states. A text
 * posted to the purchase or feature state is shown as a toast; the restore state carries the
 * restore result (true when a membership was restored).
 */
class StateObserver(private val index: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        val context = AppContextProvider.context
        when (index) {
            0, 1 -> if (value is CharSequence && value.isNotEmpty()) {
                Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
            }
            2 -> if (value is Boolean) {
                Toast.makeText(context, if (value) "会员已恢复" else "未找到可恢复的会员", Toast.LENGTH_SHORT).show()
            }
            else -> error("StateObserver index $index")
        }
    }
}
