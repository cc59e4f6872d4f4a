/*
 * A function object whose action is fixed by classId. Id 0 styles the summary view's auto-record
 * description card with the theme passed in. Any other id, when the view's context leads to an
 * AppCompatActivity, records a preference flag, refreshes the view's hint animation and opens
 * SummaryActivity; it always returns Unit.
 */
package com.lp.diary.time.lock.feature.chart

import android.content.Context
import android.content.Intent
import app.common.util.AppContextProvider
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.summary.SummaryActivity
import app.theme.ThemeColors
import app.common2.PrefsStore
import databinding.DiaryDataSummaryBinding
import app.callbacks2.Closeables

class SummaryClickListener(
    private val view: DiaryDataSummaryView,
    private val classId: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (classId) {
            0 -> {
                // The value must be a non-null ThemeColors; a missing binding passes null to
                // applyToCard.
                val theme = value as ThemeColors
                val binding = view.mViewBinding as DiaryDataSummaryBinding?
                theme.applyToCard(binding?.autoRecordDescView)
            }
            else -> {
                // For any other activity type the click does nothing.
                val activity = Closeables.findActivity(view.context)
                if (activity is androidx.appcompat.app.AppCompatActivity) {
                    if (PrefsStore.instance == null) {
                        val context = AppContextProvider.context
                        val store = PrefsStore(17)
                        PrefsStore.prefs = context.applicationContext
                            .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                        PrefsStore.instance = store
                    }
                    PrefsStore.instance!!
                    PrefsStore.putBoolean("HAD_CLICK_SUMMARY_ENTER_BY_REVIEW_SCREEN", true)
                    view.updateHintAnimation()
                    // SummaryActivity is started from the top activity, not from the activity
                    // found above.
                    val topActivity = com.dylanc.longan.topActivity
                    val intent = Intent(topActivity, SummaryActivity::class.java).putExtras(W1_2.x())
                    topActivity.startActivity(intent)
                }
            }
        }
        return Unit
    }
}
