/*
 * Shows the diary timeline as a paged RecyclerView with a sticky header decoration, a top bar
 * whose opacity follows scrolling, and an empty-state load that runs when no items arrive.
 * onViewCreated builds the adapter and decorations, hooks shared LiveData signals to
 * TimelineEventHandler kinds, and calls observeFilters, which keeps the PagingData LiveData and
 * its observer on the ViewModel so it can be swapped or reused. applyTheme and updateBackground
 * recolor the background, top bar, header and rows, and both end in updateTopBarAlpha, whose alpha
 * is shared with the header decoration. The first onResume enables loadIfNeeded, and onDestroyView
 * cancels whatever load or typewriter task is still running.
 */
package com.lp.diary.time.lock.feature.timeline

import kotlinx.coroutines.launch
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.DiaryActionHandler
import app.common.util.AppContextProvider
import app.launch.BaseBindingFragment
import app.callbacks.ObserverAdapter
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.data.cloud.RefreshScrollToTopListener
import com.lp.diary.time.lock.feature.home.HomeActivity
import com.lp.diary.time.lock.feature.list.ListEventObserver
import com.lp.diary.time.lock.feature.panel.background.BitmapBg
import com.lp.diary.time.lock.feature.panel.background.GradientBg
import com.lp.diary.time.lock.feature.topbar.JournalTopBar
import kotlinx.coroutines.Job
import app.databinding.TimelineBinding
import decoration.StickyHeaderAttachListener
import decoration.StickyHeaderDecoration
import decoration.TimelineDividerDecoration
import app.backup.DiaryState
import app.dispatch5.MultiTypeHandler
import typewriter.Typewriter
import typewriter.TypewriterTask
import app.guide.GuideState
import app.guide.TipsCheckLambda
import cloud.alvania.MultiCallback
import app.background.CustomHomeBg
import app.common.util.applyStatusBarPadding
import app.util6.ArchiveUtils
import mood.loader.MoodLoaderManager
import app.common2.PrefsStore
import layout.PreferenceFactory
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.diary.timeline.BottomSpacingDecoration
import app.diary.timeline.DiaryTimelineAdapter
import diary.search.DiarySearchFilterParam
import diary.search.TimelineViewModel
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx

class TimelineFragment : BaseBindingFragment<TimelineBinding>() {

    override fun applyTheme(appTheme: ThemeColors) {
        // Lazily create the shared preference store
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs = PreferenceFactory.open(
                0,
                context.applicationContext,
                context.packageName,
                "_preferences"
            )
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        // A stored value under this key wins; the theme's alphaFactor is written only when none is
        // stored, and any exception while reading the theme falls back to the default alpha.
        if (!PrefsStore.contains("TIMELINE_ITEM_BG_ALPHA")) {
            try {
                val currentAppTheme =
                    when (val activeTheme = ThemeTransitionManager.currentTheme) {
                        is ThemeColors -> activeTheme
                        else -> ThemeManager.currentTheme
                    }
                CustomHomeBg.itemBgAlpha = currentAppTheme.alphaFactor
            } catch (e: Exception) {
                CustomHomeBg.itemBgAlpha = CustomHomeBg.defaultItemBgAlpha
            }
        }
        updateBackground(appTheme)
        binding?.topBar?.applyTheme(appTheme)
        // In the transparent case the label color keeps its RGB and only its top byte is replaced,
        // e.g. decoration.alpha 0.5 gives 127 (0x7F) as the alpha byte.
        _headerDecoration?.let { decoration ->
            val hexColor = appTheme.labelColor
            decoration.headerView?.setBackgroundColor(
                if (StickyHeaderDecoration.isTransparent()) {
                    (hexColor and 0x00FFFFFF) or ((decoration.alpha * 255).toInt() shl 24)
                } else {
                    hexColor
                }
            )
            decoration.headerView?.findViewById<TextView>(2131363052)?.setTextColor(appTheme.disabledColor)
        }
        adapter?.apply {
            theme = appTheme
            // The theme affects every bound row, so all rows are rebound rather than a range.
            notifyDataSetChanged()
        }
        // The background and top bar colors were just reset, so the scroll-based alpha is applied
        // again on top of them.
        binding?.run { updateTopBarAlpha(recyclerView.computeVerticalScrollOffset()) }
    }

    /**
     * The required IDs are checked in a fixed order, and missingId is set just before each check,
     * so when any lookup returns null the exception names that resource and not an earlier one.
     */
    override fun createBinding(): TimelineBinding {
        val view = layoutInflater.inflate(2131558809, null, false)
        var missingId = 2131362246
        if (D1_2.n(2131362246, view) as ConstraintLayout? != null) {
            missingId = 2131362361
            val recyclerView = D1_2.n(2131362361, view) as RecyclerView?
            if (recyclerView != null) {
                missingId = 2131362621
                val emptyView = D1_2.n(2131362621, view) as TextView?
                if (emptyView != null) {
                    missingId = 2131362641
                    val topBar = D1_2.n(2131362641, view) as JournalTopBar?
                    if (topBar != null) {
                        missingId = 2131363236
                        if (D1_2.n(2131363236, view) as FrameLayout? != null) {
                            val root = view as ConstraintLayout
                            // The root ConstraintLayout fills both the first and the last
                            // constructor slot.
                            return TimelineBinding(root, recyclerView, emptyView, topBar, root)
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Owns loadJob; it is separate from the view lifecycle, so onDestroyView cancels the job by
     * hand.
     */
    val scope = kotlinx.coroutines.MainScope()
    var timestamp = 0L
    /** When a new diary was created (TimelineEventHandler kind 4); opens the list's scroll window. */
    var delay = 0L
    var label: String? = null
    var lastTimestamp = 0L
    var loadJob: Job? = null
    var typewriterTask: TypewriterTask? = null
    var adapter: DiaryTimelineAdapter? = null
    lateinit var viewModel: TimelineViewModel
    var _headerDecoration: StickyHeaderDecoration? = null
    /** The list's sticky-header attach listener, replaced with the decoration (TimelineEventHandler kind 2). */
    var headerAttachListener: StickyHeaderAttachListener? = null
    /**
     * Stays false until the first onResume; loadIfNeeded returns at once while it is false.
     */
    var started = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.topBar?.let { applyStatusBarPadding(it) }
        viewModel =
            ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)[TimelineViewModel::class]
        DiaryState.errorLiveData.observe(viewLifecycleOwner, ListEventObserver(3))
        // 1. Initialize Adapter
        adapter = DiaryTimelineAdapter(requireContext(), DiaryActionHandler(19, this))
        // 2. RecyclerView Setup
        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())

            // Register Observer
            this@TimelineFragment.adapter?.registerAdapterDataObserver(TimelineAdapterObserver(this@TimelineFragment))

            setAdapter(this@TimelineFragment.adapter)

            this@TimelineFragment.adapter?.addLoadStateListener(RefreshScrollToTopListener(22, this))

            // Add ItemDecorations
            addItemDecoration(
                BottomSpacingDecoration(
                    30.dpToPx()
                )
            )
            addItemDecoration(TimelineDividerDecoration())
            // The same StickyHeaderDecoration is added to the list, given to the attach listener
            // and kept in _headerDecoration, so applyTheme and updateTopBarAlpha change the very
            // header being drawn.
            this@TimelineFragment.adapter?.let { adp ->
                val decoration =
                    StickyHeaderDecoration(adp, TimelineHeightProvider(this@TimelineFragment, 0))
                _headerDecoration = decoration
                addItemDecoration(decoration)
                val listener = StickyHeaderAttachListener(this, decoration)
                headerAttachListener = listener
                addOnChildAttachStateChangeListener(listener)
            }

            addOnScrollListener(TimelineScrollListener(this@TimelineFragment))
        }
        // Each TimelineEventHandler kind (0 to 5) handles one source; all observers are bound to
        // viewLifecycleOwner and drop off when the view is destroyed.
        CustomHomeBg.refreshSignal.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 2)))
        MoodLoaderManager.moodsLiveData.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 3)))
        DiaryState.loadingLiveData.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 4)))
        // Starts with the default, empty filter; on a first creation the ViewModel holds no
        // LiveData yet, so a new source is built, while a retained ViewModel with an equal filter
        // reuses its cached one.
        observeFilters(DiarySearchFilterParam())
        binding?.let { binding ->
            val viewModel = viewModel
            val binder = (activity as HomeActivity).binder
            val call = MultiCallback(14, this)
            // The top bar reads theme state from the ViewModel and reports through the
            // MultiCallback.
            binding.topBar.apply {
                this.themeBinding = viewModel
                this.appThemeHolder = call
            }
        }
        DiaryState.updateLiveData.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 5)))
        CustomHomeBg.bgChanged.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 1)))
        (activity as? AppCompatActivity)?.let { activity ->
            kotlinx.coroutines.MainScope().launch { TipsCheckLambda(activity).run() }
        }
        GuideState.tipsLiveData.observe(viewLifecycleOwner, ObserverAdapter(16, TimelineEventHandler(this, 0)))
    }

    /**
     * Rebuilds the paging source only when the filter differs from the ViewModel's current one or
     * no LiveData exists; otherwise the existing, cached LiveData is simply observed again. An
     * empty filter uses the unfiltered flow, any other builds a Pager over a DiaryFilterQuery.
     * cachedIn keeps loaded pages in viewModelScope, so they outlive this view.
     */
    fun observeFilters(filters: DiarySearchFilterParam) {
        val vmRef = viewModel

        val newObserver = PagingDataObserver(this)
        var currentData = vmRef.liveData
        // The old observer is detached before the new one is added (and before its LiveData may be
        // replaced), so stale pages stop arriving and observers do not pile up.
        vmRef.observer?.let { vmRef.liveData?.removeObserver(it) }
        if (vmRef.currentFilter != filters || currentData == null) {
            currentData = if (filters.isEmpty()) {
                // Built for a DAO, the handler's delegate is the unfiltered timeline flow.
                @Suppress("UNCHECKED_CAST")
                (MultiTypeHandler(vmRef.daoLazy.value).delegate as kotlinx.coroutines.flow.Flow<PagingData<app.diary.timeline.DiaryListItem>>)
                    .cachedIn(vmRef.viewModelScope)
                    .asLiveData()
            } else {
                MultiTypeHandler(vmRef.daoLazy.value)
                val tags = filters.tagFilters
                val moods = filters.moodFilters
                val weathers = filters.weatherFilters
                val searchContent = filters.keywordsFilters
                val notebookList = filters.notebookFilters
                val placeFilters = filters.placeFilters
                // Each page loads 12 items.
                val pagingConfig = PagingConfig(12)
                val q = DiaryFilterQuery(
                    tags,
                    moods,
                    weathers,
                    searchContent,
                    filters.onlyFavorite,
                    filters.fullMatch,
                    notebookList,
                    placeFilters
                )
                @Suppress("UNCHECKED_CAST")
                val pager = Pager(pagingConfig, null) { q.invoke() as PagingSource<Any, Any> }
                @Suppress("UNCHECKED_CAST")
                val newSource = TimelineFlow(pager.flow, 0) as kotlinx.coroutines.flow.Flow<PagingData<app.diary.timeline.DiaryListItem>>
                val validatedData = newSource.cachedIn(vmRef.viewModelScope)
                validatedData.asLiveData()
            }
            vmRef.liveData = currentData
            vmRef.currentFilter = filters
        }

        // The observer is stored after observing so the next call to this method can remove it
        // first.
        currentData!!.observe(viewLifecycleOwner, newObserver)
        vmRef.observer = newObserver
    }

    /**
     * The typewriter task is marked cancelled, its text view hidden, and its pending messages
     * (what 1, object task) removed from Typewriter.handler so nothing touches the destroyed view;
     * clearing both fields lets loadIfNeeded start afresh on a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadJob?.cancel(null)
        loadJob = null
        typewriterTask?.let { task ->
            task.cancelled = true
            task.textView.visibility = View.GONE
            Typewriter.handler.removeMessages(1, task)
        }
        typewriterTask = null
    }

    override fun onResume() {
        super.onResume()
        // The list may have scrolled or the theme changed while paused, so the top bar alpha is
        // recomputed.
        binding?.run { updateTopBarAlpha(recyclerView.computeVerticalScrollOffset()) }
        // The flag flips only once, so loadIfNeeded is triggered from here on the first resume
        // only; later calls come from elsewhere.
        if (!started) {
            started = true
            loadIfNeeded()
        }
        binding?.topBar?.updateGreeting()
    }


    /**
     * Starts EmptyStateTask only when the adapter has 0 items, the empty view is not VISIBLE, no
     * load job is active and no typewriter task exists. Example: itemCount 0, emptyView GONE,
     * loadJob finished, typewriterTask null, so a new job launches; if the empty view is already
     * VISIBLE, nothing happens.
     */
    fun loadIfNeeded() {
        if (!started) return
        val adapterVar = adapter ?: return
        val bindingVal = binding ?: return

        val emptyView = bindingVal.emptyView

        val isListEmpty = adapterVar.itemCount == 0
        val isEmptyViewVisible = emptyView.visibility == View.VISIBLE

        // Only start a load when the list is empty and the empty view is not shown yet
        if (isListEmpty && !isEmptyViewVisible) {
            if (loadJob?.isActive == true) return
            if (typewriterTask != null) return

            loadJob =
                scope.launch { EmptyStateTask(adapterVar, this@TimelineFragment).run() }
        }
    }


    /**
     * A null theme is resolved the same way applyTheme does: the transition's current theme if it
     * is a ThemeColors, else ThemeManager's. A custom home background uses the theme's background
     * color with alpha; a gradient or bitmap panel leaves the view transparent so what lies behind
     * shows; any other panel uses rangeColor.
     */
    fun updateBackground(e: ThemeColors?) {
        val alphaColor =
            e ?: run {
                val activeTheme = ThemeTransitionManager.currentTheme
                (activeTheme as? ThemeColors) ?: ThemeManager.currentTheme
            }

        if (CustomHomeBg.hasCustomHomeBg()) {
            binding?.background?.setBackgroundColor(alphaColor.getBackgroundColorWithAlpha())
        } else {
            val panel =
                alphaColor.backgroundPanel
            if (panel is GradientBg || panel is BitmapBg) {
                binding?.background?.setBackgroundColor(Color.TRANSPARENT)
            } else {
                binding?.background?.setBackgroundColor(alphaColor.rangeColor)
            }
        }
        binding?.let { updateTopBarAlpha(it.recyclerView.computeVerticalScrollOffset()) }
    }

    /**
     * When item 0 is laid out, the passed offset is replaced by minus its top, clamped at 0; if
     * item 0 is not attached, the passed offset is used. Example: density 3 gives target 300 px,
     * so offset 150 gives alpha 0.5 and any offset from 300 up gives 1.
     */
    fun updateTopBarAlpha(offset: Int) {
        binding?.recyclerView?.let { recyclerView ->
            var preciseOffset = offset
            (recyclerView.layoutManager as? LinearLayoutManager)?.findViewByPosition(0)?.let { firstChild ->
                preciseOffset = -firstChild.top
                if (preciseOffset < 0) {
                    preciseOffset = 0
                }
            }
            val target =
                (100 * resources.displayMetrics.density).toInt()  // 需要 100dp 滚动完成 alpha 0→1
            val alpha = (preciseOffset.toFloat() / target).coerceIn(0f, 1f)

            android.util.Log.d(
                "TopBarAlpha",
                "updateCustomBgAlpha: preciseOffset=$preciseOffset, alpha=$alpha"
            )
            // 更新TopBar（应用主题色）
            binding?.topBar?.let { topBar ->
                // 获取当前主题色
                val themeColor = topBar.currentTheme
                // 应用alpha到颜色（保留RGB，设置新alpha）
                val alphaColor = (themeColor and 0x00FFFFFF) or ((255 * alpha).toInt() shl 24)
                android.util.Log.d(
                    "TopBarAlpha",
                    "updateBackgroundAlpha: alpha=$alpha, themeColor=${Integer.toHexString(themeColor)}, resultColor=${
                        Integer.toHexString(alphaColor)
                    }"
                )
                topBar.setBackgroundColor(alphaColor)
            }

            // Stored on the decoration so applyTheme's transparent branch tints the header with
            // the same opacity as the top bar.
            _headerDecoration?.alpha = alpha
        }
    }



}
