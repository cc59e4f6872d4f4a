/*
 * A small action object with two uses: kind 0 starts PerActivity with extras built from an empty
 * pair list, and any other kind sets templateChanged on the activity. TemplateTopicCallback uses
 * kind 0 from its template-limit warning, and TemplateEditAction uses kind 1 after a confirmed
 * action.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.list.PerActivity

class TemplateLaunchAction(
    private val activity: TemplateAndTopicActivity,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        val activity = activity
        when (kind) {
            0 -> { // opens PerActivity
                val pairs = arrayOf<Pair<String, Any?>>()
                val extras = W1_2.x(*pairs)
                val intent = Intent(activity, PerActivity::class.java).putExtras(extras)
                activity.startActivity(intent)
            }
            else -> { // marks the templates as changed
                activity.templateChanged = true
            }
        }
    }
}
