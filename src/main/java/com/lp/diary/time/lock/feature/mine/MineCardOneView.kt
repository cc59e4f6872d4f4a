/*
 * Shows a card of four entries, each opening a settings screen and carrying a red-dot indicator.
 * getViewBinding inflates the layout and looks up seventeen required children in a fixed order,
 * failing on the first one missing. initBinding then attaches a debounced navigation handler to
 * each entry layout, binds each red dot to its RedDotKey under the activity's lifecycle, and
 * redraws the view when the theme LiveData emits. The red dots are bound only when the unwrapped
 * context is a LifecycleOwner, while the theme observer requires an AppCompatActivity.
 */
package com.lp.diary.time.lock.feature.mine

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBindings
import app.callbacks2.Closeables
import app.databinding.MineCardOneViewBinding
import app.lock.callbacks.NavAction
import app.lock.callbacks.NavigationActionHandler
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.setDebouncedClickListener
import com.google.android.material.card.MaterialCardView
import com.lp.common.core.reddot.RedDotKey
import com.lp.common.core.reddot.RedDotView
import ui.base.BindingConstraintLayout

/**
 * 自定义视图：个人中心第一组功能卡片（MineCardOneView）
 * 
 * 功能：
 * - 显示 4 个功能按钮：主题样式、时间线风格、日记页面样式、公共设置
 * - 每个按钮都有红点提示功能
 * - 观察主题变化
 * 
 * @see NavigationActionHandler 导航处理（跳转到各个设置页面）
 * @see RedDotKey 红点 Key 常量
 */
class MineCardOneView(context: Context, attrs: AttributeSet)
    : BindingConstraintLayout<MineCardOneViewBinding>(context, attrs, null) {

    /**
     * 创建 ViewBinding 实例，缺少必需的子视图时抛出异常
     */
    override fun getViewBinding(): MineCardOneViewBinding {
        // The layout is inflated without attaching and then added as a child. The binding root is
        // that inflated view.
        val view = LayoutInflater.from(context).inflate(2131558678, this, false)
        addView(view)
        // id is updated before every lookup, so the thrown message names the first child that was
        // not found. No lookup is tried after a miss.
        var id = 2131362715
        val cardView = ViewBindings.findChildViewById<MaterialCardView>(view, 2131362715)
        if (cardView != null) {
            id = 2131362744
            // The four icons are required for the binding to be built, but initBinding never reads
            // them.
            val firstIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362744)
            if (firstIcon != null) {
                id = 2131362746
                val secondIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362746)
                if (secondIcon != null) {
                    id = 2131362781
                    val thirdIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362781)
                    if (thirdIcon != null) {
                        id = 2131362782
                        val fourthIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362782)
                        if (fourthIcon != null) {
                            id = 2131362907
                            // The four entry layouts come next. initBinding attaches the
                            // navigation handlers to these views.
                            val commonSettingLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362907)
                            if (commonSettingLayout != null) {
                                id = 2131362910
                                val diaryPageStyleLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362910)
                                if (diaryPageStyleLayout != null) {
                                    id = 2131362958
                                    val themeDesignLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362958)
                                    if (themeDesignLayout != null) {
                                        id = 2131362960
                                        val timelineStyleLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362960)
                                        if (timelineStyleLayout != null) {
                                            id = 2131363330
                                            // The four red dots follow. initBinding binds each one
                                            // to its own RedDotKey.
                                            val commonSettingRedDot = ViewBindings.findChildViewById<RedDotView>(view, 2131363330)
                                            if (commonSettingRedDot != null) {
                                                id = 2131363331
                                                val diaryPageStyleRedDot = ViewBindings.findChildViewById<RedDotView>(view, 2131363331)
                                                if (diaryPageStyleRedDot != null) {
                                                    id = 2131363333
                                                    val themeDesignRedDot = ViewBindings.findChildViewById<RedDotView>(view, 2131363333)
                                                    if (themeDesignRedDot != null) {
                                                        id = 2131363334
                                                        val timelineStyleRedDot = ViewBindings.findChildViewById<RedDotView>(view, 2131363334)
                                                        if (timelineStyleRedDot != null) {
                                                            id = 2131363845
                                                            // The labels come last. They are only checked for
                                                            // presence and are not touched by initBinding.
                                                            val firstLabel = ViewBindings.findChildViewById<TextView>(view, 2131363845)
                                                            if (firstLabel != null) {
                                                                id = 2131363855
                                                                val secondLabel = ViewBindings.findChildViewById<TextView>(view, 2131363855)
                                                                if (secondLabel != null) {
                                                                    id = 2131363928
                                                                    val thirdLabel = ViewBindings.findChildViewById<TextView>(view, 2131363928)
                                                                    if (thirdLabel != null) {
                                                                        id = 2131363930
                                                                        val fourthLabel = ViewBindings.findChildViewById<TextView>(view, 2131363930)
                                                                        if (fourthLabel != null) {
                                                                            // This is reached only when all seventeen lookups
                                                                            // succeed. The root cast throws ClassCastException
                                                                            // if the layout's top element is not a
                                                                            // ConstraintLayout.
                                                                            return MineCardOneViewBinding(
                                                                                view as ConstraintLayout, cardView,
                                                                                firstIcon, secondIcon, thirdIcon, fourthIcon,
                                                                                commonSettingLayout, diaryPageStyleLayout,
                                                                                themeDesignLayout, timelineStyleLayout,
                                                                                commonSettingRedDot, diaryPageStyleRedDot,
                                                                                themeDesignRedDot, timelineStyleRedDot,
                                                                                firstLabel, secondLabel, thirdLabel, fourthLabel
                                                                            )
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if firstIcon is found but secondIcon is missing, id still holds secondIcon's ID
        // here, and its resource name goes into the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    // ==================== 绑定逻辑 ====================

    /**
     * 设置按钮和红点的绑定
     * 
     * 流程：
     * 1. 注册 4 个按钮的点击事件（导航到各个设置页面）
     * 2. Activity 是 LifecycleOwner 时为每个按钮绑定对应的红点 Key
     * 3. 观察主题切换
     */
    override fun initBinding() {
        // After super, each entry layout gets a debounced handler that passes the clicked view and
        // its NavAction to NavigationActionHandler. The red-dot block uses as?, so when the
        // unwrapped activity is null or is not a LifecycleOwner, the dots stay unbound and no
        // error is raised.
        super.initBinding()

        // 点击处理：主题样式 -> 导航到 THEME_DIARY 页面
        mViewBinding?.themeDesignLayout?.setDebouncedClickListener(500L) { NavigationActionHandler.handleNavigation(it, NavAction.THEME_DIARY) }

        // 点击处理：时间线风格 -> 导航到 TIMELINE_STYLE 页面
        mViewBinding?.timelineStyleLayout?.setDebouncedClickListener(500L) { NavigationActionHandler.handleNavigation(it, NavAction.TIMELINE_STYLE) }

        // 点击处理：日记页面样式 -> 导航到 DIARY_PAGE_STYLE 页面
        mViewBinding?.diaryPageStyleLayout?.setDebouncedClickListener(500L) {  NavigationActionHandler.handleNavigation(it, NavAction.DIARY_PAGE_STYLE) }
        // 点击处理：公共设置 -> 导航到 COMMON_SETTING 页面
        mViewBinding?.commonSettingLayout?.setDebouncedClickListener(500L) {   NavigationActionHandler.handleNavigation(it, NavAction.COMMON_SETTING) }

        // Activity 作为生命周期所有者观察红点数据
        (Closeables.unwrapActivity(context) as? LifecycleOwner)?.apply {
            // 观察主题设计红点数据
            mViewBinding?.themeDesignRedDot?.observeKey(RedDotKey.MINE_THEME_DESIGN, this)

            // 观察时间线风格红点数据
            mViewBinding?.timelineStyleRedDot?.observeKey(RedDotKey.MINE_TIMELINE_STYLE, this)

            // 观察日记页面样式红点数据
            mViewBinding?.diaryPageStyleRedDot?.observeKey(RedDotKey.MINE_DIARY_PAGE_STYLE, this)

            // 观察公共设置红点数据
            mViewBinding?.commonSettingRedDot?.observeKey(RedDotKey.MINE_COMMON_SETTING, this)
        }

        // Unlike the red-dot block, this cast is unchecked. A non-null activity that is not an
        // AppCompatActivity throws ClassCastException.
        Closeables.unwrapActivity(context)?.let {
            ThemeTransitionManager.getInstance().themeLiveData.observe(it as AppCompatActivity) {
               // This schedules a redraw of the card on each theme emission, including the current
               // value delivered when observation starts. Listeners and red-dot bindings are left
               // as they are.
               invalidate()
            }
        }
    }
}
