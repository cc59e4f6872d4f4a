/*
 * Shows a panel for picking a background: a tab strip of background groups above a list of the
 * chosen group's items. initBinding loads the groups into titles, builds the tab navigator from
 * them, sets spacing, layout and a handler on the list, then fills it with the first group's
 * items. BgTitleAdapter draws each tab and reads selectedBg for its colors, and getPageItems turns
 * any group's entries into list items.
 */
package com.lp.diary.time.lock.feature.panel.background

import android.content.Context
import android.support.v4.media.session.a_2
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DispatchingHandler
import com.airbnb.lottie.k_2
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import app.databinding.BgPageBinding
import com.lp.diary.time.lock.feature.panel.background.BgSpacingDecoration as SpacingItemDecoration
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import com.lp.diary.time.lock.feature.panel.background.BgListHelper as DialogHelper
import app.util5.AppUtils.Companion as DisplayUtils
import app.ad.DiaryEditorViewModel

/**
 * 背景选择
 * */
class BgSelectPage(
    pContext: Context,
    val viewModel: DiaryEditorViewModel
) : BaseToolSecondardPage<BgPageBinding>(pContext) {

    /**
     * Stays null until initBinding fills it; while null, no tabs are built and getPageItems
     * returns null.
     */
    private var titles: ArrayList<BgGroup>? = null

    /**
     * 当前选中的背景
     * */
    var selectedBg: BackgroundItem? = null

    companion object {
        /** 初始标题 index */
        const val INITIAL_INDEX = 0
    }

    override fun getViewBinding(): BgPageBinding {
        // The layout is inflated unattached and then added by hand, and a required child that
        // cannot be found aborts binding with that child's resource name in the message.
        val dispatchRootView = LayoutInflater.from(context)
            .inflate(R.layout.bg_page, this, false)
        addView(dispatchRootView)
        return BgPageBinding(
            dispatchRootView as ConstraintLayout,
            D1_2.n(R.id.indicator, dispatchRootView) as MagicIndicator?
                ?: throw NullPointerException("Missing required view with ID: ${dispatchRootView.resources.getResourceName(R.id.indicator)}"),
            D1_2.n(R.id.recyclerView, dispatchRootView) as RecyclerView?
                ?: throw NullPointerException("Missing required view with ID: ${dispatchRootView.resources.getResourceName(R.id.recyclerView)}")
        )
    }

    override fun initBinding() {
        super.initBinding()
        titles = a_2.A()
        mViewBinding?.let { binding ->
            val titleList = titles
            if (titleList != null) {
                val magicIndicator = binding.indicator
                val commonNavigator = CommonNavigator(context)
                val config = FragmentContainerHelper(magicIndicator)
                commonNavigator.setAdapter(BgTitleAdapter(titleList, this, config))
                magicIndicator.setNavigator(commonNavigator)
            }
        }

        mViewBinding?.let {
            // Items get 15dp spacing and 25dp at the top.
            it.recyclerView.addItemDecoration(
                SpacingItemDecoration(
                    spaceSize = DisplayUtils.dpToPx(15),
                    topSpaceSize = DisplayUtils.dpToPx(25)
                )
            )
        }

        mViewBinding?.let { binding ->
            binding.recyclerView.run {
                DialogHelper.initLayout(this, INITIAL_INDEX)

                DialogHelper.setup(
                    this,
                    DispatchingHandler(18, this@BgSelectPage)
                )
            }
        }

        // The first group's items start unselected, since getPageItems builds each BgItem with
        // isSelected false.
        val pageItemList = getPageItems(INITIAL_INDEX)
        pageItemList?.let { items ->
            mViewBinding?.let {
                DialogHelper.getBindingAdapter(it.recyclerView).setModels(items)
            }
        }
        // 放入消息队列，待布局完成后执行
        post(k_2(19, this))
    }

    /**
     * Returns the entries of group index wrapped as unselected items, or null when titles or that
     * group's list is null; an index past the end of titles throws, and an entry that is not a
     * BackgroundItem fails the cast.
     */
    fun getPageItems(index: Int): ArrayList<BgItem>? {
        return titles?.get(index)?.bgDataList?.map {
            BgItem(it as BackgroundItem)
        } as ArrayList<BgItem>?
    }

    override fun getTitleName(): String {
        return context.resources.getString(R.string.dispatch_choose_bg)
    }

}
