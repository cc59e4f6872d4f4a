package com.lp.diary.time.lock.feature.topbar

import callback.LifecycleObserverAdapter
import callback.ViewClickAction
import callback.ThemeChangeCallback
import bindingutil.ViewBindingHolder
import bindingutil.ViewFinder
import base.BaseBindingView
import settings.AppSettings
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.gms.internal.auth.k_2
import com.google.android.gms.internal.measurement.X1_2
import com.lp.diary.time.lock.R
import util.ClickUtils
import provider.AppThemeProvider
import strings.StringRes
import layoutparams.ExtendedMarginLayoutParams
import databinding.HomePageTopBarBinding
import style.TopBarStyleHolder
import theme.MyAppTheme

class HomePageTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    BaseBindingView<HomePageTopBarBinding?>(context, attrs) {
    lateinit var styleHolder: TopBarStyleHolder

    @JvmField
    var bindingHolder: ViewBindingHolder? = null

    override fun initView() {
        super.initView()

        mViewBinding?.let { binding ->
            ClickUtils.setThrottledClickListener(binding.logoContainer, 500, ViewClickAction(this, 1))
            ClickUtils.setThrottledClickListener(binding.actionContainer, 500, ViewClickAction(this, 2))
        }

        // 添加 LiveData 监听
        val activity: Activity? = k_2.f(getContext())
        if (activity != null) {
            // 主题监听
            AppThemeProvider.themeLiveData.observe(
                activity as AppCompatActivity,
                LifecycleObserverAdapter(0, ThemeChangeCallback(this, 0, activity))
            )
            // Styles the bar with the current theme now rather than waiting for the theme
            // observer.
            applyThemeStyle(AppThemeProvider.currentTheme() as MyAppTheme, activity)

            // Layout模式监听
            AppSettings.layoutModeLiveData.observe(activity, LifecycleObserverAdapter(0, ViewClickAction(this, 0)))
        }
        // The stroke width only shows when the paint style draws strokes.
        mViewBinding?.titleText?.paint?.setStrokeWidth(1.0f) // 设置描边宽度为1.0
        // Runs even when no Activity was found, so the layout mode is applied without any
        // observers registered.
        applyLayoutMode(AppThemeProvider.currentTheme() as MyAppTheme) // 确保布局模式应用
    }

    fun setTitleText(isNightMode: Boolean) {
        if (isNightMode) {
            mViewBinding?.titleText?.text = StringRes.getString(R.string.App与AI首页_标题深夜模式)
        } else {
            mViewBinding?.titleText?.text = StringRes.getString(R.string.App与AI首页_标题日间模式)
        }
    }

    fun applyLayoutMode(appTheme: MyAppTheme) {
        mViewBinding?.apply {
            // Only modes 0, 1 and 2 are handled; any other value leaves the icon, padding and
            // margins as they were.
            when (AppSettings.layoutMode) {
                0 -> {
                    ClickUtils.hide(layoutModeIcon)
                    val params = titleText.layoutParams
                    if (params is ExtendedMarginLayoutParams) {
                        params.rightMargin = ClickUtils.dp(0)
                    }
                }

                2 -> {
                    ClickUtils.show(layoutModeIcon)
                    // Padding is uneven here (4, 3, 4, 5 dp), while mode 1 uses 6dp on every side.
                    layoutModeIcon.setPadding(
                        ClickUtils.dp(4),
                        ClickUtils.dp(3),
                        ClickUtils.dp(4),
                        ClickUtils.dp(5)
                    )
                    // Modes 1 and 2 give the title a 12dp right margin that mode 0 resets to 0; it
                    // only changes when the params are ExtendedMarginLayoutParams.
                    val titleParams = titleText.layoutParams
                    if (titleParams is ExtendedMarginLayoutParams) {
                        titleParams.rightMargin = ClickUtils.dp(12)
                    }
                    layoutModeIcon.alpha = 0.9f
                    // Mode 2 passes the theme main colour with this background; mode 1 passes null
                    // instead.
                    X1_2.x(R.drawable.uikit_rounded_bg_52r, layoutModeIcon, appTheme.mainColor())
                }

                1 -> {
                    ClickUtils.show(layoutModeIcon)
                    layoutModeIcon.setPadding(
                        ClickUtils.dp(6),
                        ClickUtils.dp(6),
                        ClickUtils.dp(6),
                        ClickUtils.dp(6)
                    )
                    val titleParams = titleText.layoutParams
                    if (titleParams is ExtendedMarginLayoutParams) {
                        titleParams.rightMargin = ClickUtils.dp(12)
                    }
                    layoutModeIcon.alpha = 1.0f
                    X1_2.x(R.drawable.uikit_rounded_bg_41r, layoutModeIcon, null)
                }
            }
        }
    }

  fun applyThemeStyle(appTheme: MyAppTheme, context: Context) {
    // A theme with its own logo resource hides the default background and icon; otherwise those
    // are shown and tinted.
    appTheme.logoIconResId()?.let { logoIconResId ->
        mViewBinding?.let { ClickUtils.hide(it.defaultLogoBg) }
        mViewBinding?.let { ClickUtils.hide(it.defaultLogoIcon) }
        mViewBinding?.let { ClickUtils.show(it.customLogo) }
        mViewBinding?.let { Glide.with(context).load(logoIconResId).b().into(it.customLogo) }
    } ?: run {
        mViewBinding?.let { ClickUtils.hide(it.customLogo) }
        mViewBinding?.let { ClickUtils.show(it.defaultLogoBg) }
        mViewBinding?.let { ClickUtils.show(it.defaultLogoIcon) }
        mViewBinding?.let { ClickUtils.setIconTint(it.defaultLogoIcon, appTheme.iconColor()) }
        mViewBinding?.let { ClickUtils.setTint(it.defaultLogoBg, appTheme.mainColor()) }
    }

      // The title takes the main colour in both branches.
      mViewBinding?.titleText?.setTextColor(appTheme.mainColor())
  }

  // 加载布局并绑定子视图，缺少必需视图时抛出异常
  override val viewBinding: HomePageTopBarBinding
    get() {
        // Every read of this getter inflates and adds another copy of the layout, so it should be
        // read only once.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.home_page_top_bar, this, false)
        addView(view)
        // id is updated before each lookup, so when a lookup returns null it still holds that
        // view's id and the exception below names the missing view.
        var id = R.id.default_logo_bg
        val defaultLogoBg = ViewFinder.findChildViewById(id, view) as ImageView?
        if (defaultLogoBg != null) {
            id = R.id.layout_mode_icon
            val layoutModeIcon = ViewFinder.findChildViewById(id, view) as AppCompatImageView?
            if (layoutModeIcon != null) {
                id = R.id.action_container
                val actionContainer = ViewFinder.findChildViewById(id, view) as ConstraintLayout?
                if (actionContainer != null) {
                    id = R.id.default_logo_icon
                    val defaultLogoIcon = ViewFinder.findChildViewById(id, view) as ImageView?
                    if (defaultLogoIcon != null) {
                        id = R.id.custom_logo
                        val customLogo = ViewFinder.findChildViewById(id, view) as ImageView?
                        if (customLogo != null) {
                            id = R.id.logo_container
                            val logoContainer = ViewFinder.findChildViewById(id, view) as ConstraintLayout?
                            if (logoContainer != null) {
                                // The layout root must be a FrameLayout; this cast throws
                                // ClassCastException otherwise, before title_text is checked.
                                val root = view as FrameLayout
                                id = R.id.title_text
                                val titleText = ViewFinder.findChildViewById(id, view) as TextView?
                                if (titleText != null) {
                                    return HomePageTopBarBinding(
                                        root,
                                        defaultLogoBg,
                                        layoutModeIcon,
                                        actionContainer,
                                        defaultLogoIcon,
                                        customLogo,
                                        logoContainer,
                                        titleText
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id is then the first missing view's id.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
