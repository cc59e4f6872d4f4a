/*
 * One handler class serves several fragment observers, and caseIndex picks the reaction to each
 * value. The cases show the guide tips once, re-apply the current or default filter, or rebuild
 * the list's decorations and adapter. They also refresh on newer mood timestamps and record a new
 * diary's uuid and time for the adapter observer's scroll. Cases that ignore their value still
 * cast it, so a value of the wrong type throws.
 */
package com.lp.diary.time.lock.feature.timeline

import android.util.Log
import app.guide.AppGuideState
import com.tencent.mm.opensdk.modelbiz.a_2
import app.guide.TimelineGuide
import app.guide.FilterTipsCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import layout.PreferenceFactory
import decoration.StickyHeaderAttachListener
import decoration.StickyHeaderDecoration
import decoration.TimelineDividerDecoration as TimelineAxisDecoration
import diary.search.DiarySearchFilterParam
import app.diary.timeline.BottomSpacingDecoration as TimelineSpacingDecoration
import app.util5.AppUtils.Companion as ViewUtils

class TimelineEventHandler(
    val fragment: TimelineFragment,
    val caseIndex: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> { // 引导提示：只触发一次
                val value = value as Boolean
                if (value) {
                    val activity = fragment.requireActivity()
                    val binding = fragment.binding
                    val scope = fragment.scope
                    // The flag is set before the launch, so a second true value cannot start the
                    // tips twice. The tips are skipped while the guide's homePage is nonzero or
                    // the binding is gone.
                    if (TimelineGuide.shown || AppGuideState.homePage != 0 || binding == null) return
                    TimelineGuide.shown = true
                    scope.launch(Dispatchers.IO) { FilterTipsCoroutine(fragment, binding).run() }
                    return
                }
                return
            }
            1 -> {
                value as Long?
                fragment.observeFilters(fragment.viewModel.currentFilter ?: DiarySearchFilterParam())
                return
            }
            2 -> { // 重新设置 RecyclerView 的分割装饰与 adapter
                value as Long?
                val binding = fragment.binding
                if (binding == null) return
                // Removing index 0 until the count reaches zero clears every decoration, including
                // ones this case added earlier, so repeated events never stack them.
                while (binding.recyclerView.itemDecorationCount > 0) {
                    binding.recyclerView.removeItemDecorationAt(0)
                }
                fragment._headerDecoration = null
                val recyclerView = binding.recyclerView
                fragment.headerAttachListener?.let { recyclerView.removeOnChildAttachStateChangeListener(it) }
                // The old sticky-header listener is detached before a new one is made, so only one
                // stays attached.
                fragment.headerAttachListener = null
                // Decorations apply in the order added: 30 dp bottom spacing, then the axis, then
                // the sticky header, which is built only when an adapter exists.
                recyclerView.addItemDecoration(TimelineSpacingDecoration(ViewUtils.dpToPx(30)))
                recyclerView.addItemDecoration(TimelineAxisDecoration())
                val adapter = fragment.adapter
                if (adapter != null) {
                    val decoration = StickyHeaderDecoration(adapter, TimelineHeightProvider(fragment, 1))
                    fragment._headerDecoration = decoration
                    recyclerView.addItemDecoration(decoration)
                    val listener = StickyHeaderAttachListener(recyclerView, decoration)
                    fragment.headerAttachListener = listener
                    recyclerView.addOnChildAttachStateChangeListener(listener)
                }
                recyclerView.adapter = fragment.adapter
                return
            }
            3 -> { // 处理事件：心情变化同步事件
                val value = value as Long
                // Only a strictly newer timestamp redraws the list. With last 500, a value of 600
                // refreshes and stores 600, while 600 again or 400 is only logged.
                if (value > fragment.timestamp) {
                    val message = "收到心情数据变化通知，刷新时间轴adapter: timestamp=$value, last=${fragment.timestamp}"
                    Log.i("TimelineFragment", PreferenceFactory.tagFor(message, "content") + ":" + message)
                    fragment.timestamp = value.toLong()
                    fragment.adapter?.notifyDataSetChanged()
                    return
                } else {
                    val message = "忽略重复的心情数据变化通知: timestamp=$value, last=${fragment.timestamp}"
                    a_2.v(PreferenceFactory.tagFor(message, "content"), ":", message, "TimelineFragment")
                    return
                }
            }
            4 -> { // 处理事件：新建日记
                val value = value as String?
                if (value != null && value != fragment.label) {
                    val message = "New diary created with UUID: ".plus(value)
                    Log.i("listScroll", PreferenceFactory.tagFor(message, "content") + ":" + message)
                    fragment.delay = System.currentTimeMillis()
                    fragment.label = value
                    return
                } else {
                    return
                }
            }
            else -> { // 当前筛选条件不为空时重置为默认筛选
                // Resets to the default filter only on true with a non-empty current filter; a
                // null filter is left as it is.
                if ((value as Boolean)) {
                    val filter = fragment.viewModel.currentFilter
                    if (filter != null && !filter.isEmpty()) {
                        fragment.observeFilters(DiarySearchFilterParam())
                        return
                    }
                    return
                }
                return
            }
        }
    }
}
