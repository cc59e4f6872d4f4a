/*
 * Shows weather and mood choices as pages of up to eight items and passes the chosen ids to the
 * current session's tag callback when the confirm card is clicked. Each list keeps its selection
 * in a private map that its pager adapter reads. A click toggles one id, clearing any other, then
 * refreshes the adapter. Both lists are built from the init block and tinted with the theme's base
 * color.
 */
package com.lp.diary.time.lock.feature.tag

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.f
import ui.base.BindingConstraintLayout
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.style.AssStyle
import databinding.WeatherMoodTagSwitherBinding
import indicator.IndicatorAttacher
import integrity.AppIntegrityMonitor
import mood.loader.MoodLoaderManager
import app.mood2.MoodPagerAdapter
import session.SessionHolder
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.toast.ToastHelper
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisibleOrGone
import weather.WeatherCatalog
import weather.WeatherPagerAdapter

class WeatherMoodTagSwitherView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<WeatherMoodTagSwitherBinding>(context, attrs, null) {
    /**
     * Only the keys are read. The click handler keeps at most one entry, always mapped to true.
     */
    private val weatherSelectedMap by lazy {
        mutableMapOf<String, Boolean>()
    }
    private val moodSelectedMap by lazy {
        mutableMapOf<String, Boolean>()
    }

    /**
     * If the binding is still null here, the safe calls skip the pager and indicator setup.
     */
    init {
        setupWeatherList(false)
        setupMoodList(false)
    }

    override fun initBinding() {
        super.initBinding()
        mViewBinding?.apply {
            // Hands the selected weather and mood ids to the current tag callback
            confirmCard.setDebouncedClickListener(500L) {
                // Each key set becomes a list of zero or one id. Both callbacks fire even when
                // nothing is selected, each then getting an empty list.
                val weatherIds = weatherSelectedMap.keys.toMutableList()
                SessionHolder.current?.host?.tagCallback?.onWeatherSelected(weatherIds, null)
                val moodIds = moodSelectedMap.keys.toMutableList()
                SessionHolder.current?.host?.tagCallback?.onMoodSelected(moodIds, null)
            }
            // Uses the base color of the transition theme when it is a ThemeColors, otherwise the
            // current theme's base color.
            confirmCard.setCardBackgroundColor(
                (ThemeTransitionManager.currentTheme() as? ThemeColors)?.baseColor
                    ?: ThemeManager.getCurrentTheme().baseColor
            )
        }

    }

    override fun getViewBinding(): WeatherMoodTagSwitherBinding {
        return WeatherMoodTagSwitherBinding.inflate(LayoutInflater.from(context), this@WeatherMoodTagSwitherView, true)
    }

    private fun setupWeatherList(appendPlaceHolder: Boolean) {
        val weatherItems = WeatherCatalog.createWeatherItems(null)
        // For example, 20 weather items give pages of 8, 8 and 4.
        val weatherGroups = weatherItems.chunked(8)
        val weatherPagerAdapter = WeatherPagerAdapter(
            items = weatherGroups,
            selectedMap = weatherSelectedMap,
            appendPlaceHolder = appendPlaceHolder,
            clickHandler = { weatherClicked ->
                if (weatherSelectedMap.containsKey(weatherClicked.id)) {
                    weatherSelectedMap.remove(weatherClicked.id)
                } else {
                    // Clearing before the insert keeps the selection to one id. Tapping the
                    // selected item again removes it, and only a new selection shows a toast. The
                    // whole adapter is then refreshed so the old page's highlight also clears.
                    weatherSelectedMap.clear()
                    weatherSelectedMap[weatherClicked.id] = true
                    ToastHelper.showSuccess(weatherClicked.name, false)
                }
                mViewBinding?.weatherPager?.adapter?.notifyDataSetChanged()
            },
        )
        var targetPosition = -1
        mViewBinding?.weatherPager?.apply {
            adapter = weatherPagerAdapter
            (getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            val selectedKeys = weatherSelectedMap.keys
            // Finds the first page holding a selected id. From the init call the map is still
            // empty, so this is -1 and the pager opens on DEFAULT_MODE.
            targetPosition = weatherGroups.indexOfFirst { group ->
                group.any { item -> item.id in selectedKeys }
            }
            // The jump is posted so it runs after the current setup work, with no scroll
            // animation.
            post {
                setCurrentItem(
                    if (targetPosition >= 0) targetPosition else DEFAULT_MODE,
                    false
                )
            }
        }

        mViewBinding?.weatherIndicator?.apply {
            mViewBinding?.weatherPager?.let { weatherPager ->
                setSelectedDotColor(
                    (ThemeTransitionManager.currentTheme() as? ThemeColors)?.baseColor
                        ?: ThemeManager.getCurrentTheme().baseColor
                )
                IndicatorAttacher().attach(this, weatherPager)
                // Dots show only when there is more than one page, so eight or fewer weather items
                // hide the indicator.
                this.setVisibleOrGone(weatherGroups.size > 1)
            }
        }
    }

    private fun setupMoodList(appendPlaceHolder: Boolean) {
        // Caps the list at 80 before paging, so there are at most ten pages. For example, 95
        // cached moods become 80 moods on ten pages.
        val moods = MoodLoaderManager.getMoodsFromCache().let {
            if (it.size > 80) {
                it.take(80)
            } else {
                it
            }
        }.chunked(8)
        // Built once, and the adapter's style lambda returns this same instance.
        val assStyle = AssStyle(appendPlaceHolder, false)
        val moodPagerAdapter = MoodPagerAdapter(
            moods,
            moodSelectedMap,
            moodClicked@{ clickedMood ->
                val moodId = clickedMood.uuid
                // If the loader lacks this mood, the click only shows a toast and leaves the
                // selection unchanged. The integrity monitor's bypass skips this check.
                if (!MoodLoaderManager.containsMood(moodId) && !AppIntegrityMonitor.getInstance()
                        .shouldBypassInit()
                ) {
                    ToastHelper.showSuccess(f.k(R.string.toast_remote_moods_not_ready), true)
                    return@moodClicked
                }
                if (moodSelectedMap.containsKey(moodId)) {
                    moodSelectedMap.remove(moodId)
                } else {
                    moodSelectedMap.clear()
                    moodSelectedMap[moodId] = true
                    ToastHelper.showSuccess(clickedMood.name, false)
                    mViewBinding?.moodPager?.adapter?.notifyDataSetChanged()
                }
                mViewBinding?.moodPager?.adapter?.notifyDataSetChanged()
            },
            { assStyle },
        )
        var targetPosition = -1
        mViewBinding?.moodPager?.apply {
            adapter = moodPagerAdapter
            (getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            val selectedKeys = moodSelectedMap.keys
            if (selectedKeys.isNotEmpty()) {
                val targetId = selectedKeys.firstOrNull()
                if (targetId != null) {
                    targetPosition = moods.indexOfFirst { moodPage ->
                        moodPage.any { item -> item.uuid == targetId }
                    }
                }
            }
            // Unlike weather, there is no fallback jump, so with no match the pager stays on its
            // current page.
            if (targetPosition >= 0) {
                post {
                    setCurrentItem(
                        targetPosition,
                        false
                    )
                }
            }
        }
        mViewBinding?.moodIndicator?.apply {
            mViewBinding?.moodPager?.let { moodPager ->
                setSelectedDotColor(
                    (ThemeTransitionManager.currentTheme() as? ThemeColors)?.baseColor
                        ?: ThemeManager.getCurrentTheme().baseColor
                )
                IndicatorAttacher().attach(this, moodPager)
                this.setVisibleOrGone(moods.size > 1)
            }
        }
    }

    companion object {
        /**
         * This is the page the weather pager opens on when no selected weather is found.
         */
        const val DEFAULT_MODE = 0
    }
}
