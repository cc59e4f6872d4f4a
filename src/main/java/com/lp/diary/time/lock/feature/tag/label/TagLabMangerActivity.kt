/*
 * Shows the tag list in the mode bindData gets with true, colored from the current themes.
 * onCreate inflates the binding that getScreenInfo later reads, then wires the list, the close bar
 * and a database-change observer. Ending a drag runs TagLabSortTask on the IO dispatcher to store
 * the new order. When the activity finishes with hadUpdateTag set, onPause starts SyncStartLambda
 * in GlobalScope, so the sync is not tied to this screen's lifetime.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.os.Bundle
import android.view.LayoutInflater
import com.lp.diary.time.lock.feature.tag.label.TagManagerCallback as j_2
import app.backup.ObserverWrapper
import app.launch.BaseActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.databinding.TagSearchBinding
import app.feature.AppBridge
import cloud.alvania.MultiCallback
import androidx.lifecycle.asLiveData
import app.ui.insets.ScreenInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.tagtask.SyncStartLambda
import app.tagtask.TagLabSortTask
import app.theme.transition.ThemeTransitionManager

/**
 *
 * @desc 标签管理
 *
 */
class TagLabMangerActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        private const val defaultCode = 0
    }

    /**
     * Assigned in onCreate; getScreenInfo reads it, so calling that before the inflate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binder: TagSearchBinding

    /**
     * Gates the sync in onPause; it starts false, so the sync runs only if it is set to true
     * before the activity finishes.
     */
    var hadUpdateTag = false

    var tagCount = 0

    /**
     * Handed to the tag list as its selection map; LinkedHashMap keeps insertion order, and here
     * the map starts empty.
     */
    private val selectedTags = LinkedHashMap<String, Boolean>()

    var selectedIndex = -1

    /**
     * 主题适配
     */
    override fun applyTheme(theme: ThemeColors) {
    }

    override fun getScreenInfo(): ScreenInfo {
        val themeManager = ThemeTransitionManager.getInstance()
        // Uses ThemeManager's theme when the transition manager's current theme is not a
        // ThemeColors; the status bar is light only for non-dark themes.
        val isLightStatusBar = !(
            themeManager.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            ).isDarkMode
        // The root layout serves as both rootView and contentPanel, and both notNeed flags are
        // false, so padding is kept for both system bars.
        return ScreenInfo(
            activity = this,
            rootView = binder.rootLayout,
            contentPanel = binder.rootLayout,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = isLightStatusBar,
            navigationBarBackgroundColor = LazyHomeProvider(14) as () -> Int
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = TagSearchBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)
        binder.rootLayout.setBackgroundColor(ThemeManager.getCurrentTheme().getTextColor())
        // The plain casts below need the transition manager's current theme to be a ThemeColors and
        // throw a ClassCastException otherwise.
        binder.tagList.bindData(
            selectedTags,
            true,
            androidx.work.impl.model.f.k(R.string.search_tag_kind_all_label),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getBaseColor(),
            ThemeManager.getCurrentTheme().getNavColor(),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getSubtitleColor(),
            androidx.work.impl.model.f.k(R.string.search_tag_kind_no_classified_label),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getSubtitleColor(),
            ThemeManager.getCurrentTheme().getSubtitleColor(),
            ThemeManager.getCurrentTheme().getSubtitleColor(),
            j_2(
                15,
                this
            )
        )
        // A drag's end stores the new order (TagLabSortTask: top row gets the highest sortNum).
        binder.tagList.onDragEnd = { GlobalScope.launch(Dispatchers.IO) { TagLabSortTask(this@TagLabMangerActivity).run() } }
        // The back action runs MultiCallback(18, this).onNavigateBack().
        binder.closeBar.setup(
            getString(R.string.search_tag_manger),
            false,
            { MultiCallback(18, this).onNavigateBack() },
            ThemeManager.getCurrentTheme().getBaseColor(),
            ThemeManager.getCurrentTheme().getSubtitleColor(),
            ThemeManager.getCurrentTheme().getPressedColor()
        )
        // Observing with this activity as lifecycle owner delivers changes to
        // ActivityActionHandler(3, this) only while the activity is started, and drops the
        // observer on destroy.
        AppBridge.getDatabase().observeChanges().asLiveData().observe(this, ObserverWrapper(26, ActivityActionHandler(3,this)))
    }

    override fun onPause() {
        super.onPause()
        // isFinishing tells leaving for good apart from being covered or backgrounded, so the sync
        // starts once on exit rather than on every pause; GlobalScope lets the IO work go on after
        // the activity's MainScope is gone.
        if (isFinishing && hadUpdateTag) {
            GlobalScope.launch(
                Dispatchers.IO,
                block = { SyncStartLambda().run() }
            )
        }
    }
}
