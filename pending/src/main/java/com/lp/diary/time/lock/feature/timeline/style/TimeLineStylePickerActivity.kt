package com.lp.diary.time.lock.feature.timeline.style

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.databinding.a_2
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import app.common.util.AppContextProvider
import d2.StringUtils
import dd.DiaryItemBinding
import dd.TimeLineStyleBinding
import f6.WindowUtils
import ic.SettingsStore
import sd.TimelineSettings
import app.theme.ThemeManager
import app.theme.ThemeColors
import cd.DiaryEntry
import ac.TimeLineDiaryRenderer
import te.RenderConfig
import lc.DateHelper
import qe.DiaryItemHolder
import app.launch.BaseActivity
import java.util.Date

/**
 * Screen for the timeline picture switch, with one sample diary item rendered below it as a live
 * preview.
 */
class TimeLineStylePickerActivity : BaseActivity() {
    lateinit var binder: TimeLineStyleBinding
    val renderer = TimeLineDiaryRenderer()

    /**
     * Theme colors are read directly in onCreate instead.
     */
    override fun applyTheme(appTheme: ThemeColors) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = TimeLineStyleBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)
        WindowUtils.setStatusBar(this, Color.TRANSPARENT, !a_2.e().isDarkMode())
        WindowUtils.fitStatusBar(binder.contentPanel)

        binder.titleBar.setup(
            StringUtils.getString(R.string.diary_timeline_style),
            object : CommonCloseTopBar.OnCloseListener {
                override fun onClose() = finish()
                override fun onRightClick() {}
            },
            a_2.e().textColor(),
            a_2.e().textColor()
        )

        val textColor = a_2.e().textColor()
        binder.tvOpenShowPic.setTextColor(textColor)

        a_2.e()
        RenderConfig()

        // 使用 TimelineSettings 统一管理开关状态
        val showPic = TimelineSettings.isShowPicture()

        // The saved state is restored before the listener is registered, so setting it here never
        // writes the setting back or re-renders.
        binder.switcherShowPicture.setChecked(showPic)

        // 初始渲染
        bindSampleItem(binder.myLyDiaryListitem, a_2.e())

        // 开关切换监听：既更新 TimelineSettings 也保存 TIMELINE_WITH_PIC
        binder.switcherShowPicture.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // The in-memory flag, the stored TIMELINE_WITH_PIC key and the LiveData all
                // receive the same isChecked value, so they stay in step.
                TimelineSettings.showPicture = isChecked
                // ✅ 同时更新 TIMELINE_WITH_PIC
                if (SettingsStore.instance == null) {
                    SettingsStore.instance = SettingsStore(AppContextProvider.context)
                }
                SettingsStore.instance!!.put("TIMELINE_WITH_PIC", isChecked)
                // ✅ 通知 TimelineSettings 的 LiveData，触发所有订阅者刷新
                TimelineSettings.getShowPictureLiveData().i(isChecked)
                // 重新渲染当前样例（切换后立即看到效果）
                bindSampleItem(
                    binder.myLyDiaryListitem,
                    ThemeManager.getInstance().currentTheme() as ThemeColors
                )
            }
        })
        binder.rootContainer.setBackgroundColor((ThemeManager.getInstance().currentTheme() as ThemeColors).backgroundColor)
        binder.bgView.style = (ThemeManager.getInstance().currentTheme() as ThemeColors).bgStyle()
       
        WindowUtils.setStatusBar(
            this,
            android.graphics.Color.TRANSPARENT,
            !(ThemeManager.getInstance().currentTheme() as ThemeColors).isDarkMode()
        )
    }

    /**
     * Builds a fixed sample entry each time it is called, so the preview can be redrawn whenever
     * the switch changes.
     */
    fun bindSampleItem(itemBinding: DiaryItemBinding, theme: ThemeColors) {
        val content = StringUtils.build(StringBuilder().append("Your thoughts\nYour feelings\nYour story\n")).toString()
        val now = System.currentTimeMillis()
        val moodName = AppContextProvider.context.resources.getString(R.string.diary_mood_xiyue)
        val entry = DiaryEntry.create(0, "", content, now, "happy")
        // The date flag comes from the entry's own timestamp, which is the current time.
        val data = DiaryItemHolder.DiaryItemData(entry, DateHelper.getDateFlag(Date(entry.timestamp)))
        val currentTheme = ThemeManager.getInstance().currentTheme() as ThemeColors
        renderer.render(
            this,
            itemBinding.lyParent, itemBinding.itemCard, itemBinding.diaryDay, itemBinding.diaryWeek,
            itemBinding.diaryContent, itemBinding.lyImg,
            itemBinding.diaryImage1, itemBinding.diaryImage2, itemBinding.diaryImage3,
            itemBinding.contentPanel, itemBinding.diaryRightIcon,
            itemBinding.flagDraft, itemBinding.icDraft, itemBinding.tvDraft,
            theme, data, RenderConfig(), true
        )
    }
}
