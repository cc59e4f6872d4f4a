/*
 * Supplies the home ViewPager's four pages as fragments, reusing one lazily built fragment per
 * page. instantiateItem and destroyItem queue adds and removes on one shared transaction, which
 * finishUpdate commits synchronously. A removed fragment leaves its saved state in savedStates,
 * and that state is applied when the page is built again. saveState and restoreState carry both
 * lists through the pager's own state saving. setPrimaryItem makes only the current page's menu
 * visible and records its index.
 */
package com.lp.diary.time.lock.feature.home

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.Fragment.SavedState
import androidx.viewpager.widget.PagerAdapter
import com.lp.diary.time.lock.feature.calendar.CalendarFragment
import com.lp.diary.time.lock.feature.chart.ChartFragment
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import app.mine.MineFragment

class HomePagerAdapter(
    private val fragmentManager: FragmentManager
) : PagerAdapter() {

    /**
     * Built on first use and kept for the adapter's life, so a destroyed page gets the same
     * fragment object back.
     */
    private val timelineFragment by lazy { TimelineFragment() }
    private val calendarFragment by lazy { CalendarFragment() }
    private val chartFragment by lazy { ChartFragment() }
    private val extraFragment by lazy { MineFragment() }

    private var currentTransaction: FragmentTransaction? = null
    /**
     * Indexed by page position, with null where no state was saved; padded with nulls as needed.
     */
    private val savedStates = ArrayList<SavedState?>()
    private val fragments = ArrayList<Fragment?>()
    private var currentPrimaryFragment: Fragment? = null
    /**
     * Set while a commit runs; finishUpdate does not commit when it is already set, and it drops
     * the pending transaction.
     */
    var isUpdatingPage = false

    override fun getCount(): Int = 4

    @Suppress("DEPRECATION")
    override fun startUpdate(pager: ViewGroup) {
        if (pager.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    @Suppress("DEPRECATION")
    override fun instantiateItem(pager: ViewGroup, i: Int): Any {
        // 先查缓存
        if (fragments.size > i) {
            // A page still held is returned as is, with no transaction work.
            fragments[i]?.let { return it }
        }

        // 开启事务
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }

        // Positions outside 0..3 fall back to the timeline fragment.
        val item: Fragment = when (i) {
            0 -> timelineFragment
            1 -> calendarFragment
            2 -> chartFragment
            3 -> extraFragment
            else -> timelineFragment
        }

        // 恢复状态
        if (savedStates.size > i) {
            savedStates[i]?.let { item.setInitialSavedState(it) }
        }

        // 扩容引用集合
        while (fragments.size <= i) {
            fragments.add(null)
        }

        // 默认关闭菜单和可见性
        item.setMenuVisibility(false)
        // Stays hidden until setPrimaryItem picks this page.
        item.userVisibleHint = false

        fragments[i] = item
        // Only queued; the add takes effect when finishUpdate commits.
        currentTransaction!!.add(pager.id, item)
        return item
    }

    @Suppress("DEPRECATION")
    override fun destroyItem(pager: ViewGroup, i: Int, item: Any) {
        val fragment = item as Fragment

        // 开启事务
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }

        // 保存实例状态
        while (savedStates.size <= i) {
            savedStates.add(null)
        }
        // Only an added fragment has state to save; otherwise the slot is set to null.
        savedStates[i] = if (fragment.isAdded) {
            fragmentManager.saveFragmentInstanceState(fragment)
        } else {
            null
        }

        // 清空引用缓存
        fragments[i] = null

        // 移除Fragment
        currentTransaction!!.remove(fragment)

        // 清空当前主展示项
        if (fragment == currentPrimaryFragment) {
            currentPrimaryFragment = null
        }
    }

    @Suppress("DEPRECATION")
    override fun setPrimaryItem(pager: ViewGroup, i: Int, item: Any) {
        val fragment = item as Fragment
        // Recorded on every call, even when the primary page is unchanged.
        app.guide.AppGuideState.homePage = i
        if (fragment !== currentPrimaryFragment) {
            // 关闭旧Fragment的可见性
            currentPrimaryFragment?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            // 开启新Fragment的可见性
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryFragment = fragment
        }
    }

    @Suppress("DEPRECATION")
    override fun finishUpdate(pager: ViewGroup) {
        // 提交事务
        currentTransaction?.let {
            if (!isUpdatingPage) {
                try {
                    isUpdatingPage = true
                    // Commits synchronously and allows the commit after the activity state was
                    // saved.
                    it.commitNowAllowingStateLoss()
                } finally {
                    isUpdatingPage = false
                }
            }
            // Cleared whether or not it was committed, so the next update begins a new
            // transaction.
            currentTransaction = null
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        // A page view belongs to the fragment whose root view it is.
        return (item as Fragment).view == view
    }

    override fun saveState(): Parcelable? {
        // Stays null, and null is returned, when there are neither saved states nor added
        // fragments.
        var state: Bundle? = null
        // 保存Fragment历史状态
        if (savedStates.size > 0) {
            state = Bundle()
            val stateArr = arrayOfNulls<SavedState>(savedStates.size)
            savedStates.toArray(stateArr)
            state.putParcelableArray("states", stateArr)
        }

        // 保存Fragment实例
        fragments.forEachIndexed { i, f ->
            if (f?.isAdded == true) {
                if (state == null) {
                    state = Bundle()
                }
                // Each added fragment is stored under "f" plus its position, for example "f2".
                fragmentManager.putFragment(state!!, "f$i", f)
            }
        }
        return state
    }

    override fun restoreState(parcelable: Parcelable?, loader: ClassLoader?) {
        parcelable?.let {
            val bundle = it as Bundle
            bundle.classLoader = loader
            // 恢复状态集合
            val stateArr = bundle.getParcelableArray("states")
            // Both lists are rebuilt from the bundle, discarding what the adapter held before.
            savedStates.clear()
            fragments.clear()
            stateArr?.forEach { s -> savedStates.add(s as SavedState) }

            // 恢复Fragment对象
            bundle.keySet().forEach { key ->
                if (key.startsWith("f")) {
                    // The "states" key does not start with "f", so only fragment keys reach here;
                    // "f2" gives index 2.
                    val index = key.substring(1).toInt()
                    val f = fragmentManager.getFragment(bundle, key)
                    if (f != null) {
                        while (fragments.size <= index) {
                            fragments.add(null)
                        }
                        // Stays hidden until setPrimaryItem makes it the current page.
                        f.setMenuVisibility(false)
                        fragments[index] = f
                    } else {
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key $key")
                    }
                }
            }
        }
    }
}
