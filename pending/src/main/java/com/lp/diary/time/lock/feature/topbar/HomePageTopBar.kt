/*
 * Builds a home page top bar from the home_page_top_bar layout and keeps its logo, title and
 * layout-mode icon in step with the app theme and layout mode. getViewBinding inflates the layout
 * and looks up every child view, throwing if one is missing. initBinding wires two debounced click
 * listeners and registers LiveData observers on the theme and layout mode with the Activity found
 * for the context. It also applies the current theme and layout mode at once. applyThemeStyle and
 * applyLayoutMode reach views only through mViewBinding and skip their work while it is null.
 */
package com.lp.diary.time.lock.feature.topbar

import callback.LifecycleObserverAdapter
import callback.ViewClickAction
import callback.ThemeChangeCallback
import bindingutil.ViewBindingHolder
import com.google.android.gms.internal.measurement.D1_2
import ui.base.BindingConstraintLayout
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
import app.util5.AppUtils.Companion as ClickUtils
import app.theme.transition.ThemeTransitionManager
import strings.StringRes
import layoutparams.ExtendedMarginLayoutParams
import databinding.HomePageTopBarBinding
import style.TopBarStyleHolder
import app.theme.ThemeColors

/**
 * Both constructor parameters are required, and the base class receives null as its third
 * argument.
 */
class HomePageTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<HomePageTopBarBinding>(context, attrs, null) {
    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var styleHolder: TopBarStyleHolder

    @JvmField
    var bindingHolder: ViewBindingHolder? = null

    override fun initBinding() {
        // The base call runs first. The steps below read mViewBinding and skip themselves through
        // ?.let while it is still null.
        super.initBinding()

        mViewBinding?.let { binding ->
            ClickUtils.setDebouncedClickListener(binding.logoContainer, 500, ViewClickAction(this, 1))
            ClickUtils.setDebouncedClickListener(binding.actionContainer, 500, ViewClickAction(this, 2))
        }

        // 添加 LiveData 监听
        val activity: Activity? = k_2.f(getContext())
        // Observers and the theme are set up only when an Activity is found; the layout mode is
        // applied below either way.
        if (activity != null) {
            // 主题监听
            ThemeTransitionManager.themeLiveData.observe(
                activity as AppCompatActivity,
                LifecycleObserverAdapter(0, ThemeChangeCallback(this, 0, activity))
            )
            // Applied immediately so the logo and title colours match the current theme without
            // waiting for a LiveData emission.
            applyThemeStyle(ThemeTransitionManager.currentTheme() as ThemeColors, activity)

            // Layout模式监听
            AppSettings.layoutModeLiveData.observe(activity, LifecycleObserverAdapter(0, ViewClickAction(this, 0)))
        }
        mViewBinding?.titleText?.paint?.setStrokeWidth(1.0f) // 设置描边宽度为1.0
        applyLayoutMode(ThemeTransitionManager.currentTheme() as ThemeColors) // 确保布局模式应用
    }

    /**
     * Chooses between the night and day title strings by the flag alone and leaves the text colour
     * to applyThemeStyle.
     */
    fun setTitleText(isNightMode: Boolean) {
        if (isNightMode) {
            mViewBinding?.titleText?.text = StringRes.getString(R.string.App与AI首页_标题深夜模式)
        } else {
            mViewBinding?.titleText?.text = StringRes.getString(R.string.App与AI首页_标题日间模式)
        }
    }

    /**
     * Only modes 0, 1 and 2 change anything; any other value leaves the views as they were. For
     * example, mode 2 pads the icon 4/3/4/5 dp (8 dp across, 8 dp down in total) at 0.9 alpha and
     * passes baseColor to X1_2.x. Mode 1 pads 6 dp on every side (12 dp per axis) at full alpha
     * and passes null instead.
     */
    fun applyLayoutMode(appTheme: ThemeColors) {
        mViewBinding?.apply {
            when (AppSettings.layoutMode) {
                0 -> {
                    ClickUtils.setGone(layoutModeIcon)
                    val params = titleText.layoutParams
                    // The margin changes only when the params are ExtendedMarginLayoutParams;
                    // other types keep their margin.
                    if (params is ExtendedMarginLayoutParams) {
                        // Hiding the icon drops the title's right margin to 0, while both
                        // visible-icon modes reserve 12 dp for it.
                        params.rightMargin = ClickUtils.dpToPx(0)
                    }
                }

                2 -> {
                    ClickUtils.setVisible(layoutModeIcon)
                    layoutModeIcon.setPadding(
                        ClickUtils.dpToPx(4),
                        ClickUtils.dpToPx(3),
                        ClickUtils.dpToPx(4),
                        ClickUtils.dpToPx(5)
                    )
                    val titleParams = titleText.layoutParams
                    if (titleParams is ExtendedMarginLayoutParams) {
                        titleParams.rightMargin = ClickUtils.dpToPx(12)
                    }
                    layoutModeIcon.alpha = 0.9f
                    X1_2.x(R.drawable.uikit_rounded_bg_52r, layoutModeIcon, appTheme.baseColor)
                }

                1 -> {
                    ClickUtils.setVisible(layoutModeIcon)
                    layoutModeIcon.setPadding(
                        ClickUtils.dpToPx(6),
                        ClickUtils.dpToPx(6),
                        ClickUtils.dpToPx(6),
                        ClickUtils.dpToPx(6)
                    )
                    val titleParams = titleText.layoutParams
                    if (titleParams is ExtendedMarginLayoutParams) {
                        titleParams.rightMargin = ClickUtils.dpToPx(12)
                    }
                    layoutModeIcon.alpha = 1.0f
                    X1_2.x(R.drawable.uikit_rounded_bg_41r, layoutModeIcon, null)
                }
            }
        }
    }

  /**
   * A non-null logoIconResId from the theme hides both default views and shows customLogo loaded
   * through Glide. Otherwise the defaults come back, with the icon tinted pressedColor and its
   * background baseColor. The title colour is set in both cases.
   */
  fun applyThemeStyle(appTheme: ThemeColors, context: Context) {
    appTheme.logoIconResId()?.let { logoIconResId ->
        mViewBinding?.let { ClickUtils.setGone(it.defaultLogoBg) }
        mViewBinding?.let { ClickUtils.setGone(it.defaultLogoIcon) }
        mViewBinding?.let { ClickUtils.setVisible(it.customLogo) }
        mViewBinding?.let { Glide.with(context).load(logoIconResId).b().into(it.customLogo) }
    } ?: run {
        mViewBinding?.let { ClickUtils.setGone(it.customLogo) }
        mViewBinding?.let { ClickUtils.setVisible(it.defaultLogoBg) }
        mViewBinding?.let { ClickUtils.setVisible(it.defaultLogoIcon) }
        mViewBinding?.let { ClickUtils.setImageTint(it.defaultLogoIcon, appTheme.pressedColor) }
        mViewBinding?.let { ClickUtils.setImageTint(it.defaultLogoBg, appTheme.baseColor) }
    }

      mViewBinding?.titleText?.setTextColor(appTheme.baseColor)
  }

  // 加载布局并绑定子视图，缺少必需视图时抛出异常
  override fun getViewBinding(): HomePageTopBarBinding {
        // Inflated with attachToRoot false and then added exactly once by addView, so the root is
        // not attached twice.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.home_page_top_bar, this, false)
        addView(view)
        // id is reassigned before each lookup, so when a lookup yields null it still holds that
        // view's id for the error message. For instance, a missing custom_logo reports the
        // resource name of R.id.custom_logo.
        var id = R.id.default_logo_bg
        val defaultLogoBg = D1_2.n<android.view.View>(id, view) as ImageView?
        if (defaultLogoBg != null) {
            id = R.id.layout_mode_icon
            val layoutModeIcon = D1_2.n<android.view.View>(id, view) as AppCompatImageView?
            if (layoutModeIcon != null) {
                id = R.id.action_container
                val actionContainer = D1_2.n<android.view.View>(id, view) as ConstraintLayout?
                if (actionContainer != null) {
                    id = R.id.default_logo_icon
                    val defaultLogoIcon = D1_2.n<android.view.View>(id, view) as ImageView?
                    if (defaultLogoIcon != null) {
                        id = R.id.custom_logo
                        val customLogo = D1_2.n<android.view.View>(id, view) as ImageView?
                        if (customLogo != null) {
                            id = R.id.logo_container
                            val logoContainer = D1_2.n<android.view.View>(id, view) as ConstraintLayout?
                            if (logoContainer != null) {
                                // The layout root must be a FrameLayout, and this cast runs before
                                // title_text is looked up.
                                val root = view as FrameLayout
                                id = R.id.title_text
                                val titleText = D1_2.n<android.view.View>(id, view) as TextView?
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
        // Reached only when a lookup returned null, since the single complete path returns above.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
