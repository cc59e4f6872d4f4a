// Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry here serves: a frame
// holding a ViewPager2 that shows the pages of a BaseBannerAdapter, with a margin between pages and
// the neighbours' edges revealed. Auto-play, looping and the page style are switches of the
// library's own animations and have no effect here; the indicator is not drawn.
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2

open class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val viewPager = ViewPager2(context)
    private var adapter: BaseBannerAdapter<T>? = null
    private var lifecycle: Lifecycle? = null
    private var autoPlay = true
    private var canLoop = true
    private var pageStyle = 0
    private var indicatorVisibility = View.VISIBLE
    private val transformers = CompositePageTransformer()

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        viewPager.setPageTransformer(transformers)
    }

    val currentItem: Int
        get() = viewPager.currentItem

    fun setAdapter(adapter: BaseBannerAdapter<T>): BannerViewPager<T> = apply { this.adapter = adapter }

    fun setLifecycleRegistry(lifecycle: Lifecycle): BannerViewPager<T> = apply { this.lifecycle = lifecycle }

    fun setAutoPlay(autoPlay: Boolean): BannerViewPager<T> = apply { this.autoPlay = autoPlay }

    fun setCanLoop(canLoop: Boolean): BannerViewPager<T> = apply { this.canLoop = canLoop }

    fun setPageStyle(pageStyle: Int): BannerViewPager<T> = apply { this.pageStyle = pageStyle }

    /** Lets the previous and next pages show by these widths at the sides. */
    fun setRevealWidth(leftRevealWidth: Int, rightRevealWidth: Int): BannerViewPager<T> = apply {
        val recycler = viewPager.getChildAt(0) as RecyclerView
        recycler.setPadding(leftRevealWidth, 0, rightRevealWidth, 0)
        recycler.clipToPadding = false
        viewPager.offscreenPageLimit = 1
    }

    fun setPageMargin(pageMargin: Int): BannerViewPager<T> = apply { transformers.addTransformer(MarginPageTransformer(pageMargin)) }

    fun setIndicatorVisibility(visibility: Int): BannerViewPager<T> = apply { indicatorVisibility = visibility }

    fun setPageTransformer(transformer: ViewPager2.PageTransformer): BannerViewPager<T> = apply { transformers.addTransformer(transformer) }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback): BannerViewPager<T> = apply {
        viewPager.registerOnPageChangeCallback(callback)
    }

    /** Shows the pages of data. */
    fun create(data: List<T>?) {
        val adapter = this.adapter ?: throw NullPointerException("You must set adapter for BannerViewPager")
        adapter.setData(data)
        viewPager.adapter = adapter
    }

    fun setCurrentItem(item: Int) {
        viewPager.setCurrentItem(item, false)
    }
}
