/*
 * Builds the About screen once in onCreate: it inflates the binding, paints backgrounds and text
 * from the current theme, shows the version name, sets up the top bar, and attaches the item click
 * listeners and visibility flags. getScreenInfo reads binder.root, so it depends on onCreate
 * having assigned binder. applyTheme is empty, so these colors are read only once, at creation.
 */
package com.lp.diary.time.lock.feature.about

import android.os.Bundle
import android.view.LayoutInflater
import androidx.work.impl.model.f
import com.lp.diary.time.lock.feature.home.LazyHomeProvider
import com.lp.diary.time.lock.feature.sync.CloudDispatchFunction
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import app.theme.ThemeManager
import app.databinding.AboutBinding
import app.display.ImageFileUtils
import app.ui.insets.ScreenInfo
import app.launch.BaseActivity
import app.ui.links.AboutLinkClickListener
import app.util6.ErrorReporter
import app.theme.ThemeColors
import app.util5.AppUtils

/**
 * About screen: colors every view from the current theme once at creation, then wires the link,
 * premium, beian, click and feedback items.
 */
class AboutActivity : BaseActivity() {

    /**
     * Assigned in onCreate. Reading it before then, including through getScreenInfo, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binder: AboutBinding

    /**
     * navigationBarBackgroundColor is a lambda, so its value is computed only when it is invoked.
     * The cast throws ClassCastException if the provider returns anything other than an Int.
     */
    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(
            activity = this,
            rootView = binder.root,
            contentPanel = binder.root,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false,
            isLightBgStatusBar = null,
            navigationBarBackgroundColor = { LazyHomeProvider(17).invoke() as Int }
        )
    }

    /**
     * Left empty, so a theme change after creation does not repaint this screen.
     */
    override fun applyTheme(themeColors: ThemeColors) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating must come before setContentView and before every binder access below.
        binder = AboutBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)

        // 背景
        binder.background.setBackgroundColor(ThemeManager.getCurrentTheme().textColor)
        
        // 設置卡片背景色
        binder.card.setCardBackgroundColor(ThemeManager.getCurrentTheme().dayTextColor)
        
        // 設置區塊背景色
        binder.section1.setBackgroundColor(ThemeManager.getCurrentTheme().monthColor)
        // All three sections share the same monthColor.
        binder.section2.setBackgroundColor(ThemeManager.getCurrentTheme().monthColor)
        binder.section3.setBackgroundColor(ThemeManager.getCurrentTheme().monthColor)
        
        // 設置標籤文字顏色
        binder.label1.setTextColor(ThemeManager.getCurrentTheme().subtitleColor)
        binder.label2.setTextColor(ThemeManager.getCurrentTheme().subtitleColor)
        // The version text gets the same color as the labels around it.
        binder.versionText.setTextColor(ThemeManager.getCurrentTheme().subtitleColor)
        binder.label3.setTextColor(ThemeManager.getCurrentTheme().subtitleColor)
        binder.label4.setTextColor(ThemeManager.getCurrentTheme().subtitleColor)

        // 設置版本號
        val versionName = ImageFileUtils.instance.getVersionName(this)
        binder.versionText.text = versionName

        // TopBar
        binder.topBar.setup(
            title = f.k(2131952032),
            showSure = false,
            onBack = { finish() },
            backIconColor = ThemeManager.getCurrentTheme().baseColor,
            textColor = ThemeManager.getCurrentTheme().subtitleColor,
            topBarBackColor = ThemeManager.getCurrentTheme().pressedColor
        )

        // Link item 1
        binder.linkItem1.setOnClickListener(AboutLinkClickListener(this, 0))

        // Link item 2
        binder.linkItem2.setOnClickListener(AboutLinkClickListener(this, 1))

        // Premium item
        binder.premiumItem.setOnClickListener(AboutLinkClickListener(this, 2))


        // Premium item visibility
        AppUtils.setVisibleOrGone(binder.premiumItem, ErrorReporter.getInstance().hasPremiumFeature())

        // 備案item
        AppUtils.setVisibleOrGone(binder.beianItem, ErrorReporter.getInstance().hasBeiAnFeature())

        // The click and feedback items go through the debounced helper with the same 500L
        // argument, while the link and premium items use plain listeners. The premium listener is
        // attached even when that item is hidden.
        AppUtils.setDebouncedClickListener(binder.clickItem, 500L, CloudDispatchFunction(19))

        AppUtils.setDebouncedClickListener(binder.feedbackItem, 500L, ActivityActionHandler(8, this))
    }
    
}
