package app.topbar.actions

import android.content.Context
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import cloud.alvania.MultiCallback
import com.dylanc.longan.topActivity
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.feature.topbar.JournalTopBar
import com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity
import app.notebook.filter.TimeLineFilterSheet
import app.launch.BaseActivity
import layout.PreferenceFactory
import kotlin.Unit as Done
import app.theme.ThemeColors
import app.callbacks2.Closeables.findActivity

// Shared handler for the top bar: 0 opens the timeline filter, 1 opens templates and topics,
// anything else applies the given colors.
class TopBarClickHandler(
    private val topBar: JournalTopBar,
    private val action: Int
) : Function1<Any?, Any?> {
    override fun invoke(View: Any?): Any? {
        when (action) {
            0 -> {
                // Throws ClassCastException if the clicked view is not an ImageButton.
                val iv = View as ImageButton
                val context: Context = topBar.context
                val activity = findActivity(context) as? AppCompatActivity
                if (activity != null) {
                    // No dialog while the activity is finishing or already torn down
                    val dialog = if (activity.isFinishing || activity is BaseActivity && activity.destroyed) {
                        null
                    } else {
                        TimeLineFilterSheet().also {
                            // showNow commits synchronously, so the sheet is attached before its
                            // callback and search parameter are set below.
                            it.showNow(activity.supportFragmentManager, "TimeLineFilterDialogFragment")
                        }
                    }
                    // Nothing is wired when the activity is finishing or destroyed, since the safe
                    // call skips a null dialog.
                    dialog?.callback = MultiCallback(26, topBar)
                    if (dialog != null) {
                        // A null themeBinding passes a null search parameter to the filter view.
                        val searchParam = topBar.themeBinding?.currentFilter
                        dialog.binding?.let { it.filterView.setSearchParam(searchParam) }
                    }
                }
            }

            1 -> {
                val iv = View as ImageButton
                // Without a template host the click does nothing.
                if (topBar.templateHost != null) {
                    // Empty pairs, so the activity starts with an empty extras bundle.
                    val pairs = arrayOf<Pair<String, Any?>>()
                    PreferenceFactory.navigate(
                        topActivity,
                        TemplateAndTopicActivity::class.java,
                        W1_2.x(*pairs),
                        "Intent(this, T::class.java).putExtras(bundle)"
                    )
                }
            }

            else -> {
                // A null argument falls through the check below, but a non-null value of another
                // type throws here.
                val colors = View as ThemeColors?
                if (colors is ThemeColors) {
                    topBar.applyTheme(colors)
                }
            }
        }
        // Returns Done for every action, including clicks that did nothing.
        return Done
    }
}

/** The top bar's template host: set while a screen can open templates from it. */
private val JournalTopBar.templateHost: MultiCallback? get() = appThemeHolder

/** The activity has been destroyed (Activity.isDestroyed). */
private val BaseActivity.destroyed: Boolean get() = isDestroyed
