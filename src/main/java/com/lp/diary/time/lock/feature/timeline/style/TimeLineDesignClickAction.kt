/*
 * Handles clicks and callbacks on the timeline design screen, one branch per index fixed at
 * construction, each acting on the TimeLineDesignActivity passed in. The branches start a
 * background import in the activity's lifecycle scope, switch among three tabs, reset every style
 * setting and bring the controls and preview back to the defaults, or start an image pick. The
 * reset branch writes settings to CustomHomeBg, FontSizeConfig and PrefsStore before reading
 * values back into the sliders, so the sliders show the new defaults.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.background.CustomHomeBg
import app.background.FontSizeConfig
import app.common2.PrefsStore
import app.common.util.AppContextProvider
import app.diary.sync.ImportCleanupHandler
import app.util5.AppUtils
import app.teltador.ChannelMediaSelection
import com.litao.slider.NiftySlider
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig.FontSizeLevel
import dev.mediapicker.kit.MediaKind
import dev.mediapicker.kit.PickerRequest
import kotlinx.coroutines.launch
import layout.PreferenceFactory

class TimeLineDesignClickAction(
    private val index: Int,
    private val activity: TimeLineDesignActivity,
) : Function1<Any?, Any?> {

    /**
     * The type of arg depends on the index: a ChannelMediaSelection for 0, a TextView for 1 to 3,
     * a Dialog for 4 and a View for anything else.
     */
    override fun invoke(arg: Any?): Any? {
        when (index) {
            0 -> {
                val selection = arg as ChannelMediaSelection
                // Because the import runs in lifecycleScope, it is cancelled when the activity's
                // lifecycle is destroyed. invokeOnCompletion still fires in that case and hands
                // ImportCleanupHandler the cancellation cause, or null when the import ends
                // normally.
                activity.lifecycleScope.launch { activity.importBackground(selection) }.invokeOnCompletion {
                        ImportCleanupHandler(selection, 1).invoke(it) }
                return Unit
            }

            1 -> {
                // Indexes 1, 2 and 3 select tabs 0, 1 and 2. Clicking the tab that is already
                // current does nothing, so the highlight and panel are only redrawn on a real
                // change.
                val view = arg as TextView
                if (activity.currentTab != 0) {
                    activity.currentTab = 0
                    activity.highlightTab(0)
                    activity.showPanel(0)
                }
                return Unit
            }

            2 -> {
                val view = arg as TextView
                if (activity.currentTab != 1) {
                    activity.currentTab = 1
                    activity.highlightTab(1)
                    activity.showPanel(1)
                }
                return Unit
            }

            3 -> {
                val view = arg as TextView
                if (activity.currentTab != 2) {
                    activity.currentTab = 2
                    activity.highlightTab(2)
                    activity.showPanel(2)
                }
                return Unit
            }

            4 -> {
                // Reset every timeline style setting to its default and refresh the controls
                val dialog = arg as Dialog
                // The confirmation dialog closes before any setting changes, so it is gone even if
                // a later step throws.
                dialog.dismiss()
                CustomHomeBg.setLineSpace(CustomHomeBg.defaultLineSpace, true)
                CustomHomeBg.setLetterSpace(CustomHomeBg.defaultLetterSpace, true)
                CustomHomeBg.setMaxLines(CustomHomeBg.defaultMaxLines, true)
                // Lazily create the shared preferences store
                if (PrefsStore.instance == null) {
                    val context = AppContextProvider.context
                    val store = PrefsStore(17)
                    // prefs is assigned before instance, so once instance is non-null the store's
                    // prefs are already in place; the name is built from the package name and the
                    // _preferences suffix.
                    PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                // Removing the stored key and then assigning the default to itemBgAlpha resets the
                // alpha both in storage and in memory.
                PrefsStore.removeKey("TIMELINE_ITEM_BG_ALPHA")
                CustomHomeBg.itemBgAlpha = CustomHomeBg.defaultItemBgAlpha
                CustomHomeBg.setWithPic(true)
                CustomHomeBg.setShowActionBar(true)
                CustomHomeBg.setShowCommentThread(true)
                FontSizeConfig.setFontSizeLevel(FontSizeLevel.MEDIUM)
                CustomHomeBg.setUseCustomBg(false, true)
                CustomHomeBg.setCustomBgAlpha(CustomHomeBg.defaultCustomBgAlpha, true)
                CustomHomeBg.setAxisStyleEnabled(false)
                // The activity's own fields get the same defaults, so its later reads agree with
                // the stored settings.
                activity.maxLines = CustomHomeBg.defaultMaxLines
                activity.fontSizeLevel = FontSizeLevel.MEDIUM
                activity.hasCustomBg = false
                activity.originalUseCustomBg = false
                // The controls are refreshed only after every setting above is reset, because the
                // slider values are read back through the activity and the TimeLineDesignActivity
                // getters.
                val binder = activity.binder
                (binder.recyclerHost.bgView as LinearLayout).findViewById<NiftySlider>(R.id.progressbar_letter_space)
                    .setValue(activity.getLineSpacing())
                (binder.recyclerHost.bgView as LinearLayout).findViewById<NiftySlider>(R.id.progressbar_line_space)
                    .setValue(activity.getLetterSpacing())
                (binder.optionsBar.bgView as LinearLayout).findViewById<NiftySlider>(R.id.timeline_alpha_progress)
                    .setValue(TimeLineDesignActivity.getTimelineItemBgAlpha())
                (binder.optionsBar.bgView as LinearLayout).findViewById<NiftySlider>(R.id.home_bg_alpha_progress)
                    .setValue(TimeLineDesignActivity.getHomeBgAlpha())
                (binder.pageController.bgView as LinearLayout).findViewById<RecyclerView>(R.id.navigation_recycler_view).adapter?.notifyDataSetChanged()
                (binder.recyclerHost.bgView as LinearLayout).findViewById<RecyclerView>(R.id.content_list_view).adapter?.notifyDataSetChanged()
                (binder.pageController.bgView as LinearLayout).findViewById<SwitchButton>(R.id.time_title_switch)
                    .setChecked(true)
                (binder.pageController.bgView as LinearLayout).findViewById<SwitchButton>(R.id.setting_view_home_auto_dim)
                    .setChecked(true)
                (binder.pageController.bgView as LinearLayout).findViewById<SwitchButton>(R.id.add_icon_switch)
                    .setChecked(true)
                (binder.optionsBar.bgView as LinearLayout).findViewById<RadioGroup>(R.id.bg_color_group)
                    .check(R.id.img_rbtn)
                // Tab setup runs after the radio group is set to img_rbtn; then the divider is
                // hidden and the background is applied with null as its second argument.
                activity.setupBgTabs()
                AppUtils.setGone(binder.dividerView)
                CustomHomeBg.applyBackground(binder.bgView, null)
                // The preview item is added last, once every setting and control holds its
                // default.
                activity.addPreviewItem()
                return Unit
            }

            else -> {
                // Any other index opens the media picker for images only, with maxItems passed as
                // 0.
                val view = arg as View
                activity.previewController.startImport(
                        PickerRequest(
                                kind = MediaKind.IMAGE,
                                maxItems = 0
                        ))
                return Unit
            }
        }
    }
}
