// Stand-in for Longan (com.dylanc.longan, Kotlin utilities), which no registry here serves:
// starting an activity from the top activity, with extras.
package com.dylanc.longan

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf

inline fun <reified T : Activity> startActivity(vararg pairs: Pair<String, Any?>) {
    val activity = topActivity
    activity.startActivity(Intent(activity, T::class.java).putExtras(bundleOf(*pairs)))
}
