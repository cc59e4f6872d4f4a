package com.lp.diary.time.lock.feature.home

import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.list.PerActivity
import layout.PreferenceFactory

/**
 * A no-argument action picked by [tag] where it is built.
 * - 13: the rich-text upgrade dialog's "Upgrade" button: opens the store screen from the top activity.
 */
class HomeCallback(private val tag: Int) : () -> Any? {

    override fun invoke(): Any? {
        check(tag == 13) { "HomeCallback($tag) is built nowhere" }
        PreferenceFactory.navigate(topActivity, PerActivity::class.java, W1_2.x(), "Intent(this, T::class.java).putExtras(bundle)")
        return Unit
    }
}
