/*
 * The posted second half of a theme preview bind. It first checks the bind token against the view
 * tag and gives up if the view has been rebound. It clears the reused background view, builds a
 * fresh preview timeline adapter and rebuilds the item decorations. It chooses the card alpha from
 * preferences or the theme and starts loading the seed diaries. It then colors the page parts from
 * the theme. If a content scale below 1 was requested, it resets the zoom panel to full size and
 * posts a DeferredViewTask that scales the panel after measurement.
 */
package app.theme

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.AppContextProvider
import app.common2.PrefsStore
import decoration.TimelineDividerDecoration
import app.diary.timeline.DiaryTimelineAdapter
import app.diary.timeline.BottomSpacingDecoration
import app.background.CustomHomeBg
import app.diary.timeline.TimelineEvent
import app.util5.AppUtils.Companion as ViewExt
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.bottombar.HomePageBottomBar
import com.lp.diary.time.lock.feature.panel.background.BgView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ThemeBindTask(
    val view: View,
    val tag: Long,
    val binder: ThemeBinder,
    val context: Context,
    val theme: ThemeColors,
    contentMode: Int,
    val scale: Float
) : Runnable {
    override fun run() {
        // the tag holds the token of the latest bind request; a different one means the view was reused
        val latest = view.getTag(1096179186) as? Long
        // The same token check as in DeferredViewTask; a stale task only logs the current and
        // latest tokens and returns.
        if (latest == null || latest != tag) {
            val content = "bindView.post \u8df3\u8fc7\uff1aview \u5df2\u88ab\u590d\u7528 (current=$tag, latest=$latest)"
            com.tencent.mm.opensdk.modelbiz.a_2.s(
                Thread.currentThread().name,
                ":",
                content,
                "MockThemeHomePagePresenter"
            )
            return
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_diary_list)
        val editorBackgroundView = view.findViewById<View>(R.id.editor_background)
        val backgroundView = view.findViewById<BgView>(R.id.background_view)
        // These views are reused between binds, so loading state, bitmap and background params
        // from the previous theme are cleared before refreshBg below.
        backgroundView.loading.set(false)
        backgroundView.bgBitmap = null
        backgroundView.customBgParam = null
        backgroundView.curBgParam = null
        val bottomBar = view.findViewById<HomePageBottomBar>(R.id.bottom_bar)

        // The listener overrides nothing, so timeline events fall back to the interface defaults.
        val adapter = DiaryTimelineAdapter(context, object : TimelineEvent {})
        adapter.isPreview = true

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // All existing decorations are removed first, so binding the same view again does not
        // stack spacing or dividers.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.addItemDecoration(BottomSpacingDecoration(ViewExt.dpToPx(10)))

        var dividerDecoration: TimelineDividerDecoration? = null
        // The same flag decides both the divider decoration and whether SeedDiariesLoader adds the
        // extra diary.
        val showAddButton = CustomHomeBg.axisStyleEnabled
        if (showAddButton) {
            dividerDecoration = TimelineDividerDecoration()
            recyclerView.addItemDecoration(dividerDecoration)
        }

        val appTheme = theme
        // lazily create the shared preferences store
        if (PrefsStore.instance == null) {
            val appContext = AppContextProvider.context
            val store = PrefsStore()
            PrefsStore.prefs = appContext.applicationContext
                .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        // A saved TIMELINE_ITEM_BG_ALPHA makes the user's CustomHomeBg.itemBgAlpha win over the
        // theme's alphaFactor.
        adapter.cardScale = if (PrefsStore.contains("TIMELINE_ITEM_BG_ALPHA"))
            CustomHomeBg.itemBgAlpha
        else
            appTheme.alphaFactor
        adapter.fakeImages = listOf(
            R.drawable.calendar_leaf_bg,
            R.drawable.shape_item_bg_blur
        )

        // The launch is dispatched to the main thread after run returns, so the seed data arrives
        // after the theme and notifyDataSetChanged below have been applied.
        MainScope().launch {
            SeedDiariesLoader(adapter, binder, context, showAddButton).run()
        }

        val iconView = view.findViewById<View>(R.id.iv_top_action)

        val syncMessage = "syncTheme appTheme:$appTheme"
        Log.i("MockThemeHomePagePresenter", Thread.currentThread().name + ":" + syncMessage)
        editorBackgroundView.setBackgroundColor(appTheme.backgroundColor)
        bottomBar.applyTheme(appTheme)
        iconView?.setBackgroundColor(appTheme.buttonColor)
        backgroundView.refreshBg(appTheme.backgroundPanel, false)
        adapter.theme = appTheme
        adapter.notifyDataSetChanged()

        // This is null when the axis style is off, so there is no divider color to set.
        dividerDecoration?.dividerColor = appTheme.dividerColor

        // Only a scale strictly between 0 and 1 triggers the resize. The task posted below does
        // not receive this value; it derives its own scale from the measured panel width and the
        // screen width.
        if (scale < 1f && scale > 0f) {
            val panel = view.findViewById<View>(R.id.editor_zoom_panel)
            if (panel != null) {
                // reset to full size first, the real scale is applied once the panel is measured
                val params = panel.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                panel.layoutParams = params
                panel.scaleX = 1f
                panel.scaleY = 1f
                // The panel is measured after this layout change, and the same tag lets the task
                // bail out if the view is rebound before then.
                panel.post(DeferredViewTask(view, tag, panel, context, 0))
            }
        }
    }
}
