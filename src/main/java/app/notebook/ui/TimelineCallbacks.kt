/*
 * Each instance keeps untyped source, holder and index values that invoke casts back according to
 * kind. A caller must therefore pair a kind with the matching argument types, or invoke fails with
 * a cast error. The first constructor always yields kind 0, while the second takes the kind
 * explicitly. Kinds other than 0 return Unit after their side effects.
 */
package app.notebook.ui

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import app.background.CustomHomeBg
import app.common2.PrefsStore
import app.dispatch4.AppUtils
import app.lock.callbacks.LockManagerListener
import app.settings.AppSettingsUtils
import app.util6.ErrorReporter as Mutating
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.timeline.style.TimeLineLauncher
import layout.PreferenceFactory

// One callback type for three uses, chosen by kind:
// 0 = page bitmap lookup, 1 = lock safe time selection, other = timeline style card click.
internal class TimelineCallbacks : (Any?) -> Any? {

    private val kind: Int
    private val index: Int
    private val source: Any?
    private val holder: Any?

    constructor(
        index: Int,
        source: TimelineFrameRenderer,
        holder: LinkedHashMap<String, Any>
    ) {
        this.kind = 0
        this.index = index
        this.source = source
        this.holder = holder
    }

    constructor(
        source: Any?,
        index: Int,
        holder: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.index = index
        this.source = source
        this.holder = holder
    }

    override fun invoke(p1: Any?): Any? {
        if (kind == 0) {
            val tool = p1 as String
            val renderer = source as TimelineFrameRenderer
            val store = renderer.state.store
            // The holder map is consulted only when this callback's index is the renderer's
            // current page. Otherwise, or when the key is absent, the bitmap is loaded from the
            // store with 1600 as its first argument.
            val cached = if (index == renderer.currentPage) (holder as Map<String, Bitmap>)[tool] else null
            return cached ?: store.loadBitmap(1600, tool)
        }
        if (kind == 1) {
            // p1 is a position in the source list, and the Int half of that pair is the chosen
            // value. index holds the value already applied, so picking the same option again
            // writes nothing and notifies no one.
            val value = (source as List<Pair<Int, String>>).get(p1 as Int).first
            if (value != index) {
                // Create the shared preferences store on first use
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.preferences = PreferenceFactory.create(
                        0,
                        context.applicationContext,
                        context.packageName,
                        "_preferences"
                    )
                    PrefsStore.instance = store
                }
                // The value is saved under LOCK_SAFE_TIME, then copied into
                // AppSettingsUtils.refreshLevel and only then passed to the listener.
                PrefsStore.putInt(value, "LOCK_SAFE_TIME")
                AppSettingsUtils.refreshLevel = value
                (holder as LockManagerListener).invoke(value)
            }
            return Unit
        }
        val fragment = source as TimeLineDesignActivity
        // The prompt shows only on the first click on this screen, and only when the error
        // reporter does not ask to bypass init. touched is set right after, so later clicks skip
        // it.
        if (fragment.touched.not() && Mutating.getInstance()
                .shouldBypassInit().not()
        ) {
            AppDialogs.showPromptDialogWithText(6, fragment, TimeLineLauncher(fragment, 4), null)
        }
        fragment.touched = true
        fragment.maxLines = index
        CustomHomeBg.setMaxLines(index, TimeLineDesignActivity.isLayoutUpdateEnabled())
        val adapter = (holder as RecyclerView).adapter
        adapter?.notifyDataSetChanged()
        fragment.addPreviewItem()
        return Unit
    }
}
