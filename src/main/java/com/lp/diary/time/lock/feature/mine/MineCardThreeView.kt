/*
 * Shows the app-info card: recommend, help, contact, other apps, store-link sharing, rating and
 * the version line. getViewBinding inflates the layout and requires nineteen children, failing on
 * the first one missing. initBinding wires debounced navigation for four entries. It sets
 * visibility from the config returned by ErrorReporter.getConfig() and from the HAD_RATE
 * preference. The store entry shares the configured URL as plain text. The rate entry opens the
 * market page for this package and then hides itself. The PrefsStore singleton is created on first
 * use, before HAD_RATE is read.
 */
package com.lp.diary.time.lock.feature.mine

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.common.util.AppContextProvider
import app.common2.PrefsStore
import app.callbacks2.Closeables
import app.databinding.MineCardThreeViewBinding
import app.lock.callbacks.NavAction
import app.lock.callbacks.NavigationActionHandler
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.setGone as gone
import app.util5.AppUtils.Companion.setVisibleOrGone as isVisibleOrGone
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisible as visible
import app.util6.ErrorReporter
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import ui.base.BindingConstraintLayout

/**
 * 自定义视图：个人中心应用信息卡片（MineCardThreeView）
 * 
 * 功能：
 * - 推荐、帮助、联系我们、其他应用入口
 * - 显示应用版本号
 * - 商店链接分享（配置了 Shop URL 时显示）
 * - 评分功能（已评分后隐藏）
 * - 观察主题变化
 * 
 * @see ErrorReporter 远程配置获取
 */
class MineCardThreeView(context: Context, attrs: AttributeSet)
    : BindingConstraintLayout<MineCardThreeViewBinding>(context, attrs, null) {

    /**
     * 创建 ViewBinding 实例，缺少必需的子视图时抛出异常
     */
    override fun getViewBinding(): MineCardThreeViewBinding {
        // The layout is inflated without attaching and then added as a child. The binding root is
        // that inflated view.
        val view = LayoutInflater.from(context).inflate(2131558679, this, false)
        addView(view)
        // id tracks the child being looked up, so a failed lookup reports the first missing one of
        // the nineteen and stops there.
        var id = 2131361812
        val firstIcon = ViewBindings.findChildViewById<ImageView>(view, 2131361812)
        if (firstIcon != null) {
            id = 2131361813
            val firstLabel = ViewBindings.findChildViewById<TextView>(view, 2131361813)
            if (firstLabel != null) {
                id = 2131361997
                val helpLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131361997)
                if (helpLayout != null) {
                    id = 2131362015
                    val contactUsLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362015)
                    if (contactUsLayout != null) {
                        id = 2131362032
                        val recommendLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362032)
                        if (recommendLayout != null) {
                            id = 2131362052
                            val otherAppsLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362052)
                            if (otherAppsLayout != null) {
                                id = 2131362060
                                val rateLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362060)
                                if (rateLayout != null) {
                                    id = 2131362077
                                    val shopLayout = ViewBindings.findChildViewById<FrameLayout>(view, 2131362077)
                                    if (shopLayout != null) {
                                        id = 2131362237
                                        val secondIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362237)
                                        if (secondIcon != null) {
                                            id = 2131362238
                                            val secondLabel = ViewBindings.findChildViewById<TextView>(view, 2131362238)
                                            if (secondLabel != null) {
                                                id = 2131362540
                                                val thirdIcon = ViewBindings.findChildViewById<ImageView>(view, 2131362540)
                                                if (thirdIcon != null) {
                                                    id = 2131362541
                                                    val thirdLabel = ViewBindings.findChildViewById<TextView>(view, 2131362541)
                                                    if (thirdLabel != null) {
                                                        id = 2131362715
                                                        val cardView = ViewBindings.findChildViewById<MaterialCardView>(view, 2131362715)
                                                        if (cardView != null) {
                                                            id = 2131363191
                                                            val versionIcon = ViewBindings.findChildViewById<ImageView>(view, 2131363191)
                                                            if (versionIcon != null) {
                                                                id = 2131363192
                                                                val versionText = ViewBindings.findChildViewById<TextView>(view, 2131363192)
                                                                if (versionText != null) {
                                                                    id = 2131363303
                                                                    val fourthIcon = ViewBindings.findChildViewById<ImageView>(view, 2131363303)
                                                                    if (fourthIcon != null) {
                                                                        id = 2131363304
                                                                        val fourthLabel = ViewBindings.findChildViewById<TextView>(view, 2131363304)
                                                                        if (fourthLabel != null) {
                                                                            id = 2131363450
                                                                            val fifthIcon = ViewBindings.findChildViewById<ImageView>(view, 2131363450)
                                                                            if (fifthIcon != null) {
                                                                                id = 2131363451
                                                                                val fifthLabel = ViewBindings.findChildViewById<TextView>(view, 2131363451)
                                                                                if (fifthLabel != null) {
                                                                                    // This is reached only when all nineteen lookups
                                                                                    // succeed. The root cast throws ClassCastException
                                                                                    // if the layout's top element is not a
                                                                                    // ConstraintLayout.
                                                                                    return MineCardThreeViewBinding(
                                                                                        view as ConstraintLayout, firstIcon,
                                                                                        firstLabel, helpLayout, contactUsLayout,
                                                                                        recommendLayout, otherAppsLayout,
                                                                                        rateLayout, shopLayout, secondIcon,
                                                                                        secondLabel, thirdIcon, thirdLabel,
                                                                                        cardView, versionIcon, versionText,
                                                                                        fourthIcon, fourthLabel, fifthIcon,
                                                                                        fifthLabel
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
            }
        }
        // Example: if helpLayout exists but contactUsLayout does not, id holds contactUsLayout's
        // ID and its resource name appears in the message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    // ==================== 绑定逻辑 ====================

    /**
     * 设置所有卡片的点击事件
     * 
     * 联系我们：根据配置显示/隐藏
     * 
     * 评分流程：
     * - 检查 HAD_RATE 标志
     * - 未评分时显示评分卡片
     * - 已评分时隐藏评分卡片
     * 
     * 商店流程：
     * - 获取 Shop URL 配置
     * - 配置非空时显示商店卡片并设置点击事件
     * - 配置为空字符串时隐藏卡片，为 null 时不做处理
     */
    override fun initBinding() {
        // Steps run in this order: navigation listeners, theme observer, config-driven visibility,
        // the rating state, and finally the version text. All of them go through mViewBinding safe
        // calls.
        super.initBinding()

        // 设置推荐卡片点击事件
        mViewBinding?.recommendLayout?.setDebouncedClickListener(500L) {
            // Recommend passes this card, not the clicked view, as the navigation source. Contact
            // and other apps do the same, while help passes the clicked view.
            NavigationActionHandler.handleNavigation(this@MineCardThreeView, NavAction.THEME_RECOMMEND)
        }

        // 观察主题变化，更新 UI
        Closeables.unwrapActivity(context)?.let {
            // The cast is unchecked, so a non-null activity that is not an AppCompatActivity
            // throws. Each theme emission only schedules a redraw.
            ThemeTransitionManager.getInstance().themeLiveData.observe(it as AppCompatActivity) {
               invalidate()
            }
        }

        // 设置帮助卡片点击事件
        mViewBinding?.helpLayout?.setDebouncedClickListener(500L) {
            // 跳转到 App 内帮助页面
            NavigationActionHandler.handleNavigation(it, NavAction.PROFILE_HELP)
        }


        // 根据配置显示或隐藏联系我们卡片
        mViewBinding?.contactUsLayout?.isVisibleOrGone(ErrorReporter.getConfig().isShowContactUs)
        // 设置联系我们卡片点击事件
        mViewBinding?.contactUsLayout?.setDebouncedClickListener(500L) {
            // The listener is attached even when isShowContactUs has hidden the entry. A gone view
            // receives no clicks.
            NavigationActionHandler.handleNavigation(this@MineCardThreeView, NavAction.CONTACT_US)
        }

        // The config is read once here. Later config changes do not reach the store entry until
        // initBinding runs again.
        val shopUrl = ErrorReporter.getConfig().shopUrl

        // There are three cases. null leaves shopLayout as the layout declares it, with no
        // listener. An empty string hides it. Any other value shows it and shares that value on
        // click.
        if (shopUrl != null) {
            if (shopUrl.isEmpty()) {
                // 配置为空字符串时，隐藏商店卡片
                mViewBinding?.shopLayout?.apply { gone() }
            } else {
                // 显示商店卡片
                mViewBinding?.shopLayout?.apply { visible() }

                // The chooser title is resolved once, outside the click handler.
                val shareContent = resources.getString(R.string.dashboardBtnShare)

                // 设置商店卡片点击事件
                mViewBinding?.shopLayout?.setDebouncedClickListener(500L) { view ->
                    // 分享商店链接
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // ACTION_SEND with the text/plain type offers the URL to any app that
                        // accepts shared text. The chooser lets the user pick one.
                        putExtra(Intent.EXTRA_TEXT, shopUrl)
                    }
                    (view as android.view.View).context.startActivity(Intent.createChooser(intent, shareContent))
                }
            }
        }

        // 首次使用时创建偏好设置存储
        if (PrefsStore.instance == null) {
            // This runs only while PrefsStore.instance is null. It opens the package's
            // default-named preferences file, the package name plus _preferences, in private mode,
            // and assigns prefs before instance.
            val appContext = AppContextProvider.context
            val store = PrefsStore()
            // applicationContext ties the preferences to the application rather than to an
            // activity.
            PrefsStore.prefs = appContext.applicationContext
                .getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
        val prefs = PrefsStore.instance!!
        // HAD_RATE defaults to false, so the rate entry shows until the flag is stored as true.
        // This code only reads the flag and never writes it.
        if (PrefsStore.getBoolean("HAD_RATE", false)) {
            mViewBinding?.rateLayout?.visibility = GONE
        } else {
            mViewBinding?.rateLayout?.visibility = VISIBLE
            // With no activity, the rate entry stays visible but gets no click listener.
            Closeables.unwrapActivity(context)?.let { activity ->
                // 设置评分卡片点击事件
                mViewBinding?.rateLayout?.setDebouncedClickListener(500L) {
                    // 打开应用市场评分页面
                    try {
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                        )
                    } catch (e: ActivityNotFoundException) {
                        // 没有可打开该链接的应用
                    }
                    // The entry hides after any click, whether or not the market page opened.
                    // Since HAD_RATE is not written here, the entry shows again the next time
                    // initBinding runs.
                    mViewBinding?.rateLayout?.visibility = GONE
                }

            }
        }

        // The entry is visible only when hadOtherRecApp returns true. The listener below is
        // attached either way.
        mViewBinding?.otherAppsLayout?.isVisibleOrGone(ErrorReporter.getConfig().hadOtherRecApp())


       // toolsHelpVersion is formatted with app_version_name as its argument, so the version shown
       // comes from a string resource, not from package info.
       mViewBinding?.versionText?.text =  resources.getString(R.string.toolsHelpVersion,resources.getString(R.string.app_version_name))


        mViewBinding?.otherAppsLayout?.setDebouncedClickListener(500L) {
            // Like recommend and contact, this passes the card rather than the clicked view as the
            // navigation source.
            NavigationActionHandler.handleNavigation(this@MineCardThreeView, NavAction.APP_CONTACT)
        }
    }
}
