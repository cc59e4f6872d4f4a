/*
 * Lets the user check tags and hands the checked ids back to the caller. The starting selection
 * comes from saved state, otherwise from the intent's TAG_KEY string, and bindData gives it to the
 * tag list. The ids read at save time and by the sure button come from the list's
 * getAllSelectedItems, not from selectedTags. Back leaves without a result, while the sure button
 * sets RESULT_OK with selected_ids and finishes. Finishing with hadUpdateTag set starts
 * SyncStartTask on the IO dispatcher in GlobalScope.
 */
package com.lp.diary.time.lock.feature.tag.label

import android.content.Intent
import android.os.Bundle
import app.callback2.PageLifecycleListener
import android.view.LayoutInflater
import app.backup.ObserverWrapper
import app.launch.BaseActivity
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.common2.ValueProvider
import app.databinding.TagSearchPanelBinding
import app.feature.AppBridge
import app.diary.DiaryActionHandler
import androidx.lifecycle.asLiveData
import app.ui.insets.ScreenInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.tagtask.SyncStartTask
import app.theme.transition.ThemeTransitionManager

/**
 *
 * @desc 标签选择
 *
 */
class TagLabPickerActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        private const val defaultCode = 0
    }

    lateinit var binder: TagSearchPanelBinding

    /**
     * Saved and restored across recreation, so the sync in onPause still runs if the flag was set
     * before a rotation or a process restore.
     */
    var hadUpdateTag = false

    var tagCount = 0

    /**
     * A var because onCreate replaces it; it must be final before bindData, which receives this
     * map.
     */
    private var selectedTags = LinkedHashMap<String, Boolean>()

    var selectedIndex = -1

    /**
     * 主题适配
     */
    override fun applyTheme(theme: ThemeColors) {
    }

    override fun getScreenInfo(): ScreenInfo {
        val themeManager = ThemeTransitionManager.getInstance()
        val isLightStatusBar = !(
            themeManager.getCurrentTheme() as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            ).isDarkMode
        return ScreenInfo(
            activity = this,
            rootView = binder.rootLayout,
            contentPanel = binder.rootLayout,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = isLightStatusBar,
            navigationBarBackgroundColor = LazyHomeProvider(15) as () -> Int
        )
    }

    /**
     * 存入数据
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Reads the list's current checks, so changes made since onCreate survive recreation.
        val selectedIds = binder.tagList.getAllSelectedItems()
        outState.putStringArrayList("selected_ids", ArrayList(selectedIds))
        outState.putBoolean("had_update_tag", hadUpdateTag)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the saved selection, otherwise takes the tags passed in the intent
        val savedIds = savedInstanceState?.getStringArrayList("selected_ids")
        if (savedIds != null) {
            // Example: saved ids [a, b] give {a=true, b=true}. Duplicates collapse to one key, and
            // an empty saved list gives an empty selection instead of falling back to the intent.
            selectedTags = LinkedHashMap(savedIds.associateWith { true })
        } else {
            // With neither saved state nor TAG_KEY, selectedTags stays the empty map from its
            // initializer.
            intent.getStringExtra("TAG_KEY")?.let {
                val tags = LinkedHashMap<String, Boolean>()
                for (id in ValueProvider.parseTagIds(it, false, null)) {
                    tags[id] = true
                }
                selectedTags = tags
            }
        }
        // Without saved state the flag is false; getBoolean also returns false when the key is
        // missing.
        hadUpdateTag = savedInstanceState?.getBoolean("had_update_tag") ?: false
        binder = TagSearchPanelBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)
        binder.rootLayout.setBackgroundColor(ThemeManager.getCurrentTheme().getTextColor())
        // The plain casts need the current theme to be a ThemeColors and throw otherwise.
        binder.tagList.bindData(
            selectedTags,
            false,
            androidx.work.impl.model.f.k(R.string.search_tag_kind_all_label),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getBaseColor(),
            ThemeManager.getCurrentTheme().getNavColor(),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getSubtitleColor(),
            androidx.work.impl.model.f.k(R.string.search_tag_kind_no_classified_label),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getSubtitleColor(),
            (ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors).getBaseColor(),
            null,
                    DiaryActionHandler(24,this)
        )
        binder.closeBar.bindData(
            getString(R.string.menu_tag),
            true,
            object : PageLifecycleListener {
                // Back goes through the dispatcher with no setResult, so the caller receives
                // RESULT_CANCELED.
                override fun onStop() { onBackPressedDispatcher.onBackPressed() }
                // The sure button hands the checked tag ids back under selected_ids, as the
                // saved state keeps them.
                override fun onStart() {
                    setResult(RESULT_OK, Intent().putStringArrayListExtra("selected_ids", ArrayList(binder.tagList.getAllSelectedItems())))
                    finish()
                }
            },
            ThemeManager.getCurrentTheme().getFrameColor(),
            ThemeManager.getCurrentTheme().getSubtitleColor(),
            ThemeManager.getCurrentTheme().getPressedColor()
        )
        // Database changes reach ActivityActionHandler(4, this) only while this activity's
        // lifecycle is active.
        AppBridge.getDatabase().observeChanges().asLiveData().observe(this, ObserverWrapper(27, ActivityActionHandler(4,this)))
    }

    override fun onPause() {
        super.onPause()
        // Only when leaving for good after updates; GlobalScope lets the sync outlive the
        // activity.
        if (isFinishing && hadUpdateTag) {
            GlobalScope.launch(
                Dispatchers.IO,
                block = { SyncStartTask().run() }
            )
        }
    }
}
