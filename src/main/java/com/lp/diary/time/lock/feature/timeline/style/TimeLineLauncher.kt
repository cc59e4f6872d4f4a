/*
 * Runs an action chosen by the selector given at construction. Selectors 0 through 4 each start
 * PerActivity from the activity, with extras from W1_2.x applied to an empty pair array. Any other
 * selector calls TimeLineDesignActivity.prepareNativeOnce. As a no-argument function object, it
 * can be passed wherever a () -> Unit is expected.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.list.PerActivity

class TimeLineLauncher(private val activity: TimeLineDesignActivity, private val selector: Int)  : () -> Unit {
    override fun invoke() {
        val b = activity
        // Negative selectors and any above 4 reach the else branch, so selector 7, for example,
        // calls prepareNativeOnce instead of opening a screen.
        when (selector) {
            0 -> {
                    val pairs = arrayOf<Pair<String, Any?>>()
                    val bundle: Bundle = W1_2.x(*pairs)
                    val intent = Intent(b, PerActivity::class.java).putExtras(bundle)
                    b.startActivity(intent)
                }
            1 -> {
                    val pairs2 = arrayOf<Pair<String, Any?>>()
                    val bundle2: Bundle = W1_2.x(*pairs2)
                    val intent2 = Intent(b, PerActivity::class.java).putExtras(bundle2)
                    b.startActivity(intent2)
                }
            2 -> {
                    val pairs3 = arrayOf<Pair<String, Any?>>()
                    val bundle3: Bundle = W1_2.x(*pairs3)
                    val intent3 = Intent(b, PerActivity::class.java).putExtras(bundle3)
                    b.startActivity(intent3)
                }
            3 -> {
                    val pairs4 = arrayOf<Pair<String, Any?>>()
                    val bundle4: Bundle = W1_2.x(*pairs4)
                    val intent4 = Intent(b, PerActivity::class.java).putExtras(bundle4)
                    b.startActivity(intent4)
                }
            4 -> {
                    val pairs5 = arrayOf<Pair<String, Any?>>()
                    val bundle5: Bundle = W1_2.x(*pairs5)
                    val intent5 = Intent(b, PerActivity::class.java).putExtras(bundle5)
                    b.startActivity(intent5)
                }
            else -> TimeLineDesignActivity.prepareNativeOnce(b)
        }
    }

}
