/*
 * Shows the sync errors from the static errorList, sorted by diaryShowTime in descending order,
 * under a close top bar. onCreate inflates the layout and looks up the views by ID. It throws
 * NullPointerException naming the first missing view, and otherwise builds binder, applies the
 * theme background and fills the list. errorList must be assigned before the list is set up,
 * because it is read only in initErrorList. The back action finishes the activity through a
 * DiarySyncFileCache wrapper.
 */
package com.lp.diary.time.lock.feature.sync

import android.os.Bundle
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchingHandler
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import app.ui.insets.ScreenInfo
import app.launch.BaseActivity
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.common.util.ColorResolver

class SyncErrorHelpActivity : BaseActivity() {
    /**
     * getScreenInfo and initErrorList both read binder, so they only work after onCreate has
     * assigned it.
     */
    lateinit var binder: SyncErrorHelpBinding

    override fun getScreenInfo(): ScreenInfo {
        val layout = binder.root as ConstraintLayout
        return ScreenInfo(
            this,
            rootView = layout,
            contentPanel = layout,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = true,
            navigationBarBackgroundColor = { LazyHomeProvider(10).invoke() as Int },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 手动绑定布局中的视图，缺失时报告对应的资源 ID
        val view = LayoutInflater.from(this).inflate(2131558462, null, false)
        // missingId starts as the list's ID and changes to the top bar's ID once the list is
        // found, so the exception names whichever lookup failed.
        var missingId = 2131362450
        val recyclerView = D1_2.n(2131362450, view) as RecyclerView?
        if (recyclerView != null) {
            val layout = view as ConstraintLayout
            val topBar = D1_2.n(2131363704, view) as CommonCloseTopBar?
            if (topBar != null) {
                // The same ConstraintLayout is passed as both root and rootLayout.
                binder = SyncErrorHelpBinding(layout, recyclerView, layout, topBar)
                setContentView(layout)

                // 设置页面背景色
                val currentTheme = ThemeTransitionManager.currentTheme as? ThemeColors
                // A theme that is mid-transition takes precedence over the current theme for the
                // background color.
                val listColor = (currentTheme ?: ThemeManager.getCurrentTheme()).getSecondaryListColor(8)
                (binder.root as ConstraintLayout).setBackgroundColor(listColor)

                (binder.topBar as CommonCloseTopBar).setup(
                    title = androidx.work.impl.model.f.k(com.lp.diary.time.lock.R.string.common_sync_failed_reason),
                    showSure = false,
                    onBack = { DiarySyncFileCache(this).onStart() },
                    textColor = ColorResolver.getColor(com.lp.diary.time.lock.R.color.check_box_text_unselected),
                    topBarBackColor = ColorResolver.getColor(com.lp.diary.time.lock.R.color.check_box_text_unselected),
                )

                initErrorList()
                // Returning here skips the missing-view exception below, which is reached only
                // when a lookup returned null.
                return
            }
            missingId = 2131363704
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun applyTheme(colors: ThemeColors) {
    }

    private fun initErrorList() {
        binder.run {
            (recyclerView as RecyclerView).run {
                linear(RecyclerView.VERTICAL)
                // Each list row is bound by passing the adapter and the list to rows.invoke.
                val rows = DispatchingHandler(20, this@SyncErrorHelpActivity)
                setup { list -> rows.invoke(this, list) }
                    .models = errorList.sortedWith(compareByDescending<SyncErrorBean> { it.diaryShowTime })
            }
        }
    }

    companion object {
        /**
         * This field is read once during setup. Later assignments do not refresh a list that is
         * already shown, and sorting makes a copy, leaving this list unchanged.
         */
        @JvmField
        var errorList: List<SyncErrorBean> = emptyList()
    }
}

/** The views of the sync error screen's layout: the root, the error list and the close bar. */
class SyncErrorHelpBinding(
    val root: ConstraintLayout,
    val recyclerView: RecyclerView,
    val rootLayout: ConstraintLayout,
    val topBar: CommonCloseTopBar,
)
