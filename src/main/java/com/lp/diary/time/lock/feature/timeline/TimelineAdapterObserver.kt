/*
 * Keeps the timeline's empty state and scroll position in step with adapter changes. Every change,
 * insertion and removal runs updateEmptyView. That method hides the hint once items exist and
 * otherwise asks the fragment to load. A single-item insertion that comes within two seconds of
 * the fragment recording a new diary scrolls the list to that diary, which is found by the uuid in
 * fragment.label.
 */
package com.lp.diary.time.lock.feature.timeline

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelbiz.a_2
import layout.PreferenceFactory
import app.diary.timeline.DiaryItem
import typewriter.Typewriter
import app.util5.AppUtils.Companion as ViewUtils

class TimelineAdapterObserver(val fragment: TimelineFragment) : RecyclerView.AdapterDataObserver() {

    fun updateEmptyView() {
        val adapter = fragment.adapter ?: return
        val binding = fragment.binding ?: return
        val emptyView = binding.emptyView
        if (adapter.itemCount > 0) {
            // With items present, the pending load job and any typewriter hint are cancelled, and
            // the empty view is hidden if it is showing.
            fragment.loadJob?.cancel()
            fragment.typewriterTask?.let { task ->
                task.cancelled = true
                ViewUtils.setGone(task.textView)
                Typewriter.handler.removeMessages(1, task)
            }
            fragment.typewriterTask = null
            if (emptyView.visibility == View.VISIBLE) {
                ViewUtils.setGone(emptyView)
            }
        } else {
            fragment.loadIfNeeded()
        }
    }

    override fun onChanged() {
        super.onChanged()
        updateEmptyView()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        updateEmptyView()
        
        // 处理新日记插入时的列表滚动
        if (itemCount == 1) {
            // The recorded time is cleared after every single-item insertion, matched or not, so a
            // later insertion is never taken for the new diary.
            val currentTime = System.currentTimeMillis()
            val delay = fragment.delay
            // For example, delay 10000 and a current time of 11500 give 1500, which falls inside
            // the two-second window; abs also accepts a time slightly before delay.
            val timeDiff = kotlin.math.abs(currentTime - delay)
            
            // 只有在以下条件都满足时才尝试滚动：
            // 1. 记录了新建日记的时间
            // 2. 时间差在 2 秒内
            if (delay != 0L && timeDiff < 2000) {
                val uuid = fragment.label
                if (uuid != null) {
                    val adapter = fragment.adapter
                    if (adapter != null) {
                        val str2 = "Searching for diary with UUID: $uuid in ${adapter.itemCount} items"
                        Log.i("listScroll", PreferenceFactory.tagFor(str2, "content") + ":" + str2)
                        var targetPosition = -1
                        // peek reads an item without triggering a page load, and the scan walks
                        // the loaded count one by one until the uuid matches.
                        for (i in 0 until adapter.itemCount) {
                            val item = adapter.peek(i)
                            if (item is DiaryItem && item.diary.uuid == uuid) {
                                targetPosition = i
                                val str3 = "Found new diary at position: $i, scrolling to it"
                                a_2.s(Thread.currentThread().name, ":", str3, "listScroll")

                                // A match at position 1 scrolls to 0 instead, so the row above it
                                // stays in view.
                                if (targetPosition == 1) targetPosition = 0
                                
                                fragment.binding?.recyclerView?.scrollToPosition(targetPosition)
                                break
                            }
                        }

                        PreferenceFactory.log(Thread.currentThread().name, ":Diary search completed", "listScroll")
                    }
                }
            } else {
                PreferenceFactory.log(Thread.currentThread().name, ":Ignoring insertion - not a recent diary creation", "listScroll")
            }
            // 清除状态，避免影响其他插入操作
            fragment.delay = 0
        }
        
        val str = "onItemRangeInserted positionStart:$positionStart itemCount:$itemCount"
        a_2.s(Thread.currentThread().name, ":", str, "listScroll")
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        updateEmptyView()
    }
}
