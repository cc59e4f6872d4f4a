/*
 * Hosts a theme designer screen that pages through the available themes in a banner, previews each
 * one on the card, shade gradient and top bar, and lets the user apply the shown theme through a
 * bottom-sheet dialog of options. Themes load asynchronously in onCreate, after which the banner
 * is built and any theme selection that is still pending is resolved. The themes list and the
 * pager's current item are shared by the click handler, onResume, onSaveInstanceState and
 * selectPendingTheme. A result from themePicker sets pendingSelection, and selectPendingTheme
 * consumes it once a theme matching backgroundThemeId is in the list. Premium themes are gated
 * before the dialog is built.
 */
package com.lp.diary.time.lock.theme

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import com.lp.diary.time.lock.theme.ThemeSheetViews as a_2
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.utils.GlassEdgeSurface
import com.zhpan.bannerview.BannerViewPager
import com.lp.diary.time.lock.theme.SheetDismissAction as DismissAction
import app.background.CustomHomeBg
import app.launch.BaseActivity
import app.task.LaboratoryBinding
import app.callbacks.BoundActionDispatcher
import app.common.util.ColorResolver
import app.parcelable.MediaPickContract
import app.theme.BoundedScrollView
import app.theme.ThemeBannerAdapter
import app.theme.ThemePageChangeListener
import app.theme.ThemeApplyAction
import app.theme.ThemeBinder
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.glass.GlassEdgeDrawable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.util6.ErrorReporter
import app.ui.insets.ScreenInfo
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import androidx.core.view.ViewCompat

class ThemeDesignActivity : BaseActivity() {
    lateinit var binder: LaboratoryBinding
    internal lateinit var useButtonEdge: GlassEdgeDrawable
    val themeLoader = ThemeBinder()
    val themes = mutableListOf<ThemeColors>()
    var selectedThemeId: String? = null
    private var backgroundThemeId: String? = null
    private var pendingSelection: Boolean = false

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. Any result marks a selection as pending; if the themes have
     * not loaded yet, selectPendingTheme leaves the flag set so the call after loading can finish
     * it.
     */
    private val themePicker = registerForActivityResult(MediaPickContract(7)) {
        pendingSelection = true
        selectPendingTheme()
    }

    /** The theme whose background is being designed: the one selected once the designer returns. */
    var pendingThemeId: String?
        get() = backgroundThemeId
        set(value) { backgroundThemeId = value }

    /** Opens the timeline designer; its result selects [pendingThemeId] (see themePicker). */
    val timelineLauncher get() = themePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else so that a selection pending across recreation still finds
        // its target once the themes reload.
        backgroundThemeId = savedInstanceState?.getString("background_theme_id")
        val view = LayoutInflater.from(this).inflate(2131558465, null, false)
        // Tracks the ID of the view currently being looked up, so the exception at the end of
        // onCreate names the first required view that was not found.
        var missingId = 2131362098
        val card = D1_2.n(2131362098, view) as MaterialCardView?
        if (card != null) {
            missingId = 2131362611
            val shade = D1_2.n<View>(2131362611, view)
            if (shade != null) {
                missingId = 2131362771
                val premiumBadge = D1_2.n(2131362771, view) as ImageView?
                if (premiumBadge != null) {
                    val layout = view as ConstraintLayout
                    missingId = 2131363669
                    val pager = D1_2.n(2131363669, view) as BannerViewPager<*>?
                    if (pager != null) {
                        missingId = 2131363704
                        val topBar = D1_2.n(2131363704, view) as CommonCloseTopBar?
                        if (topBar != null) {
                            missingId = 2131363972
                            val edge = D1_2.n<View>(2131363972, view)
                            if (edge != null) {
                                // Reached only when all six required views were found; every other
                                // path falls through to the exception.
                                binder = LaboratoryBinding(layout, card, shade, premiumBadge, layout, pager, topBar, edge, 7)
                                useButtonEdge = GlassEdgeDrawable(
                                    (binder.card as MaterialCardView).radius,
                                    GlassEdgeSurface.Profile.SOLID_CARD
                                )
                                (binder.edge as View).background = useButtonEdge
                                setContentViewWithoutPadding(binder.root as ConstraintLayout)
                                setPaddingForContentSafe(null)
                                (binder.content as ConstraintLayout).setBackgroundColor(ColorResolver.getColor(R.color.common_white))

                                // Installing a listener that returns the insets untouched replaces
                                // the top bar's own insets handling, so the bar applies no
                                // system-bar padding itself.
                                ViewCompat.setOnApplyWindowInsetsListener(binder.topBar as CommonCloseTopBar) { v, insets ->
                                    insets
                                }

                                // A saved selection wins over the launch extra, so rotating the
                                // screen keeps the page the user was on.
                                selectedThemeId = savedInstanceState?.getString("selected_theme_id")
                                    ?: intent.getStringExtra("SELETED_THEME_ID")

                                (binder.topBar as CommonCloseTopBar).setup(
                                    f.k(R.string.change_theme),
                                    false,
                                    { finish() },
                                    textColor = ColorResolver.getColor(R.color.common_label_color_primary),
                                    topBarBackColor = ColorResolver.getColor(R.color.common_label_color_primary)
                                )
                                // The order matters: the banner needs the loaded list, and
                                // selectPendingTheme can only find its target after the list is
                                // filled.
                                lifecycleScope.launch {
                                    themes.addAll(app.theme.loadThemes())
                                    setupThemeBanner()
                                    selectPendingTheme()
                                }
                                return
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Shows the loaded themes in the banner, one page each with the neighbours peeking 14 dp in,
     * starting at the theme asked for (selectedThemeId) or else the current one; paging applies
     * the page's theme (ThemePageChangeListener), and the card below uses the shown theme.
     */
    private fun setupThemeBanner() {
        val card = binder.card as MaterialCardView
        // The 500 ms debounce keeps repeated taps from opening several dialogs; getOrNull returns
        // null for an empty list or an out-of-range page, and then nothing happens.
        AppUtils.setDebouncedClickListener(card, 500L) {
            themes.getOrNull((binder.pager as BannerViewPager<*>).currentItem)?.let { useTheme(it, card) }
        }
        val startTheme = selectedThemeId?.let { id -> themes.find { it.themeKey == id } } ?: ThemeManager.currentTheme()
        val revealPx = AppUtils.dpToPx(14)
        @Suppress("UNCHECKED_CAST")
        val banner = binder.pager as BannerViewPager<ThemeColors>
        banner.setAdapter(ThemeBannerAdapter(this, themeLoader, 0))
            .setLifecycleRegistry(lifecycle)
            .setAutoPlay(false)
            .setCanLoop(false)
            .setPageStyle(4)
            .setRevealWidth(revealPx, revealPx)
            .setIndicatorVisibility(View.GONE)
            .registerOnPageChangeCallback(ThemePageChangeListener(this))
        banner.create(themes)
        // If the start theme's key is not in the loaded list, indexOfFirst returns -1 and the
        // banner starts at page 0 instead.
        val startIndex = themes.indexOfFirst { it.themeKey == startTheme.themeKey }
        banner.setCurrentItem(if (startIndex >= 0) startIndex else 0)
        // Raised above the pager so that the peeking neighbour pages do not cover the card.
        card.bringToFront()
    }

    /**
     * Status bar padding is skipped because the content draws behind the status bar; applyTheme
     * copies this info but sets the light-status-bar flag from the shown theme.
     */
    override fun getScreenInfo(): ScreenInfo {
        val layout = binder.content as ConstraintLayout
        return ScreenInfo(
            activity = this,
            rootView = layout,
            contentPanel = layout,
            notNeedStatusBarPadding = true,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = true
        )
    }

    /**
     * Returns early while finishing, so a page change during shutdown does not touch views.
     */
    override fun applyTheme(appTheme: ThemeColors) {
        if(this.isFinishing)
            return

        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name,
            ":",
            "ThemeDesignActivity  appTheme: ${appTheme}",
            "MockThemeHomePagePresenter"
        )
        val cardColor=appTheme.cardColor
        (binder.card as MaterialCardView).setCardBackgroundColor(cardColor)
        useButtonEdge.setGlassColor(cardColor, 0, true)
        // The badge is shown only for premium themes, and only while shouldBypassInit() is false;
        // otherwise it becomes invisible but still takes up its layout space.
        AppUtils.setVisibleOrInvisible(
            binder.premiumBadge as ImageView,
            appTheme.themeUseType==ThemeUseType.PREMIUM && !ErrorReporter.getInstance().shouldBypassInit()
        )

        // Themes without a background panel use their base colour at the top of the shade; the
        // others use the card colour at alpha 80 of 255. For example, a card colour of 0xFF336699
        // gives 0x50336699.
        val mainColor = if (appTheme.backgroundPanel == null) {
            appTheme.baseColor
        }else{
            appTheme.cardColor.let { cardColor ->
                // 将卡片背景色转换为带透明度的颜色，用作渐变顶部
                val r = Color.red(cardColor)
                val g = Color.green(cardColor)
                val b = Color.blue(cardColor)
                Color.argb(80, r, g, b)
            }
        }

        val gradientColors = intArrayOf(
            mainColor,
            ColorResolver.getColor(R.color.common_white)
        )
        
        // The shade fades from that top colour to white, matching the white content background set
        // in onCreate.
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            gradientColors
        )
        (binder.shade as View).background = gradientDrawable
        
        // 动态设置 topBar 的文本颜色
        val closeColor = if (appTheme.isDarkMode) Color.WHITE else ColorResolver.getColor(R.color.common_label_color_primary)
        (binder.topBar as CommonCloseTopBar).setup(
            f.k(R.string.change_theme),
            false,
            { finish() },
            textColor = closeColor,
            topBarBackColor = closeColor
        )
        
        // 根据主题模式更新状态栏样式
        val screenInfo = getScreenInfo()
        // Only the light-status-bar flag changes: it is true for light themes and false for dark
        // ones, so the status bar icons stay readable.
        ColorResolver.refreshStatusBarColor(
            this,
            ScreenInfo(
                screenInfo.activity,
                screenInfo.rootView,
                screenInfo.contentPanel,
                screenInfo.notNeedStatusBarPadding,
                screenInfo.notNeedNavigationBarPadding,
                !appTheme.isDarkMode,
                screenInfo.avoidKeyboard,
                screenInfo.navigationBarBackgroundColor
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the shown page's theme on return, for example after the premium screen; the
        // isNotEmpty guard skips this while the themes are still loading.
        themes.takeIf { it.isNotEmpty() }?.getOrNull((binder.pager as BannerViewPager<*>).currentItem)?.let { theme ->
            applyTheme(theme)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val currentTheme = themes.getOrNull((binder.pager as BannerViewPager<*>).currentItem)
        // Falls back to selectedThemeId when no page is shown yet (themes not loaded), so the
        // requested theme is not lost on recreation.
        outState.putString("selected_theme_id", currentTheme?.themeKey ?: selectedThemeId)
        outState.putString("background_theme_id", backgroundThemeId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Does nothing unless a picker result is pending. If no loaded theme matches
     * backgroundThemeId, it returns while leaving both values set, so a later call after loading
     * can retry. On success it clears both values before opening the dialog, so the same result is
     * applied only once.
     */
    fun selectPendingTheme() {
        if (!pendingSelection) return

        val targetTheme = themes.firstOrNull { it.themeKey == backgroundThemeId } ?: return

        pendingSelection = false
        backgroundThemeId = null
        useTheme(targetTheme, binder.card as MaterialCardView)
    }

    fun useTheme(
        theme: ThemeColors,
        cardView: MaterialCardView
    ) {

        // A premium theme passes through only when shouldBypassInit() and
        // NativeLib.calculateColorBalance() both return true, and then it only logs the page
        // index. Otherwise PerActivity is started and no dialog is shown.
        if (theme.themeUseType==ThemeUseType.PREMIUM) {
            if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.calculateColorBalance()) {
                com.tencent.mm.opensdk.modelbiz.a_2.s(
                    Thread.currentThread().name,
                    ":",
                    "btnUseIt: curThemePos" + (binder.pager as BannerViewPager<*>).currentItem,
                    "ThemeDesignActivity"
                )
            } else {
                val bundle = W1_2.x()
                val intent = Intent(this, PerActivity::class.java).putExtras(bundle)
                startActivity(intent)
                return
            }
        }


        // The dialog actions are created before the finishing check; the dialog itself is built
        // only for an activity that is still alive.
        val customBgFile = CustomHomeBg.getCustomHomeBgFile()
        val useCustomBg = BoundActionDispatcher(this, 1, theme)
        val applyBoth = ThemeApplyAction(theme, cardView, 0)
        val applyHomeOnly = ThemeApplyAction(theme, cardView, 1)
        val applyContactsOnly = ThemeApplyAction(theme, cardView, 2)
        if (isFinishing || isDestroyed) {
            return
        }

        val wrapper = AppDialogs.themedContext(this)
        val dialog = Dialog(wrapper, 2132017815)
        dialog.setOwnerActivity(this)
        dialog.setCanceledOnTouchOutside(true)
        // Dark mode follows the currently transitioning theme, or the default theme when there is
        // none; any exception falls back to light colours.
        val isDark = try {
            val current = ThemeTransitionManager.currentTheme() as? ThemeColors
            (current ?: ThemeManager.defaultTheme()).isDarkMode
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val titleColor = if (isDark) -723725 else -14935012
        val subColor = if (isDark) -3618617 else -11974327
        val thumbBgColor = if (isDark) 268435455 else 184549376
        val cancelBgColor = if (isDark) -13157832 else -1053206
        val dividerColor = if (isDark) 654311423 else 436207616
        val pressedColor = if (isDark) 402653183 else 301989888
        // The same holder is handed to every row and to the dismiss callback, so they all share
        // one reference.
        val dialogRef = Ref.ObjectRef<Any?>()

        val root = LinearLayout(wrapper)
        root.orientation = LinearLayout.VERTICAL
        val rootPadding = AppUtils.dpToPx(9)
        root.setPadding(rootPadding, rootPadding, rootPadding, rootPadding)
        val title = a_2.F(wrapper, 2131953731, 17.0f, titleColor)
        title.gravity = Gravity.CENTER
        title.setTypeface(null, Typeface.BOLD)
        title.setPadding(AppUtils.dpToPx(8), AppUtils.dpToPx(10), AppUtils.dpToPx(8), AppUtils.dpToPx(12))
        ViewCompat.setAccessibilityHeading(title, true)
        root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // 已有自定义背景时，额外显示一行带缩略图的选项
        if (customBgFile != null) {
            val row = LinearLayout(wrapper)
            row.gravity = Gravity.CENTER_VERTICAL
            row.minimumHeight = AppUtils.dpToPx(48)
            row.setPaddingRelative(AppUtils.dpToPx(9), AppUtils.dpToPx(7), AppUtils.dpToPx(9), AppUtils.dpToPx(7))
            row.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            val thumb = ImageView(wrapper)
            thumb.scaleType = ImageView.ScaleType.CENTER_CROP
            thumb.background = a_2.G(thumbBgColor, 7)
            thumb.clipToOutline = true
            thumb.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            row.addView(thumb, AppUtils.dpToPx(32), AppUtils.dpToPx(32))
            // Using last-modified time and length as the Glide signature changes the cache key
            // whenever the file is rewritten at the same path, so a stale thumbnail is not reused.
            Glide.with(this)
                .load(customBgFile)
                .signature(ObjectKey(Pair(customBgFile.lastModified(), customBgFile.length())))
                .centerCrop()
                .into(thumb)
            val rowTitle = a_2.F(wrapper, 2131953730, 13.0f, titleColor)
            val rowHint = a_2.F(wrapper, 2131953728, 12.0f, subColor)
            rowTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            rowHint.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            val rowTitleParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3.0f)
            rowTitleParams.marginStart = AppUtils.dpToPx(9)
            row.addView(rowTitle, rowTitleParams)
            val rowHintParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            rowHintParams.marginStart = AppUtils.dpToPx(8)
            row.addView(rowHint, rowHintParams)
            // The row's accessible label joins its title and hint, because both text views are
            // hidden from accessibility services individually.
            a_2.C(row, pressedColor, dialogRef, dialog, "${rowTitle.text}. ${rowHint.text}", thumbBgColor, useCustomBg)
            val rowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rowParams.bottomMargin = AppUtils.dpToPx(5)
            root.addView(row, rowParams)
        }

        // Three option rows built with ThemeApplyAction modes 0, 1 and 2, with a divider between
        // each pair.
        a_2.D(wrapper, root, subColor, titleColor, pressedColor, dialogRef, dialog, 2131953600, 2131231346, applyBoth)
        a_2.E(root, wrapper, dividerColor)
        a_2.D(wrapper, root, subColor, titleColor, pressedColor, dialogRef, dialog, 2131953601, 2131231347, applyHomeOnly)
        a_2.E(root, wrapper, dividerColor)
        a_2.D(wrapper, root, subColor, titleColor, pressedColor, dialogRef, dialog, 2131953602, 2131231348, applyContactsOnly)

        val cancel = a_2.F(wrapper, 2131952018, 15.0f, subColor)
        cancel.gravity = Gravity.CENTER
        cancel.minimumHeight = AppUtils.dpToPx(46)
        val cancelPadding = AppUtils.dpToPx(8)
        cancel.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding)
        a_2.C(cancel, pressedColor, dialogRef, dialog, cancel.text, cancelBgColor, DismissAction(25))
        val cancelParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cancelParams.topMargin = AppUtils.dpToPx(6)
        root.addView(cancel, cancelParams)

        // 内容高度不超过窗口去掉系统栏后的可用高度
        val decorView = window.decorView
        val systemBars = ViewCompat.getRootWindowInsets(decorView)?.getInsets(7)
        // The available height is the decor height minus the top and bottom system-bar insets. For
        // example, 2400 − 100 − 50 gives 2250 px, which is passed with 24; missing insets count as
        // 0.
        val maxHeight = com.tencent.mm.opensdk.modelbiz.a_2.b(
            24,
            decorView.height - (systemBars?.top ?: 0) - (systemBars?.bottom ?: 0)
        )
        // Clamped to at least 1 px, so a window that is not laid out yet (height 0) still gives a
        // positive bound.
        val container = BoundedScrollView(wrapper as android.view.ContextThemeWrapper, if (maxHeight < 1) 1 else maxHeight)
        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(container)
        val dialogWindow = requireNotNull(dialog.window)
        dialogWindow.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val attributes = dialogWindow.attributes
        // With bottom gravity, y offsets the dialog upward from the bottom edge by 12 dp.
        attributes.y = AppUtils.dpToPx(12)
        dialogWindow.attributes = attributes
        // The width is capped at 540 dp and keeps an 8 dp margin on each side. At density 3 with a
        // 1080 px decor, this gives min(1620, 1032) = 1032 px, clamped to at least 1 px.
        val width = Math.min(AppUtils.dpToPx(540), decorView.width - AppUtils.dpToPx(16))
        dialogWindow.setLayout(if (width < 1) 1 else width, ViewGroup.LayoutParams.WRAP_CONTENT)
        AppDialogs.showBottomDialog(this, dialog, 25, isDark, onDismiss = BoundActionDispatcher(this, 2, dialogRef))
    }

}
