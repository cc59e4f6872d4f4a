/*
 * Shows a sample diary entry in timeline style, with a switch for whether pictures appear in the
 * timeline. onCreate inflates the layout, styles the screen from the current theme and sets the
 * switch from CustomHomeBg.isWithPic. It then draws the sample through bindSampleItem. Each toggle
 * writes the new value back through CustomHomeBg.setWithPic and redraws the sample at once.
 */
package com.lp.diary.time.lock.feature.timeline.style

import android.os.Bundle
import android.view.LayoutInflater
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import app.common.util.AppContextProvider
import dd.DiaryItemBinding
import dd.TimeLineStyleBinding
import statusbar.StatusBarHelper
import app.background.CustomHomeBg
import app.theme.ThemeManager
import app.theme.ThemeColors
import com.lp.diary.time.lock.database.table.Diary
import app.timeline.ui.TimelinePreviewHolder
import app.diary.timeline.TimelineEvent
import app.common2.DateTimeHelper
import app.diary.timeline.DiaryItem
import app.launch.BaseActivity
import java.util.Date

class TimeLineStylePickerActivity : BaseActivity() {
    /**
     * Assigned at the start of onCreate, so nothing may touch it earlier.
     */
    lateinit var binder: TimeLineStyleBinding

    /**
     * Left empty; this screen reads ThemeManager directly in onCreate and on each toggle instead.
     */
    override fun applyTheme(appTheme: ThemeColors) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = TimeLineStyleBinding.inflate(LayoutInflater.from(this))
        setContentView(binder.root)
        // Passes true for light themes and false for dark ones.
        StatusBarHelper.setStatusBar(this, binder.contentPanel, !ThemeManager.currentTheme().isDarkMode())

        binder.titleBar.setup(
            getString(R.string.diary_timeline_style),
            false,
            { finish() },
            ThemeManager.currentTheme().textColor,
            ThemeManager.currentTheme().textColor
        )

        val textColor = ThemeManager.currentTheme().textColor
        binder.tvOpenShowPic.setTextColor(textColor)

        // 使用 CustomHomeBg 统一管理开关状态
        val showPic = CustomHomeBg.isWithPic

        // The switch state is set before the listener is attached, so setting the initial value
        // cannot trigger the write-back below.
        binder.switcherShowPicture.setChecked(showPic)

        // 初始渲染
        bindSampleItem(binder.myLyDiaryListitem, ThemeManager.currentTheme())

        // 开关切换监听：既更新 CustomHomeBg 也保存 TIMELINE_WITH_PIC
        binder.switcherShowPicture.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                // The in-memory flag, the stored TIMELINE_WITH_PIC key and the refresh signal
                // all receive the same isChecked value, so they stay in step.
                CustomHomeBg.setWithPic(isChecked)
                // 重新渲染当前样例（切换后立即看到效果）
                bindSampleItem(
                    binder.myLyDiaryListitem,
                    ThemeManager.getInstance().currentTheme() as ThemeColors
                )
            }
        })
        binder.rootContainer.setBackgroundColor((ThemeManager.getInstance().currentTheme() as ThemeColors).backgroundColor)
        binder.bgView.refreshBg((ThemeManager.getInstance().currentTheme() as ThemeColors).backgroundPanel)
       
        StatusBarHelper.setStatusBar(
            this,
            binder.contentPanel,
            !(ThemeManager.getInstance().currentTheme() as ThemeColors).isDarkMode()
        )
    }

    /**
     * Builds a mock entry with three lines of text, the current time and mood "happy". Only the
     * theme passed in is used for styling.
     */
    fun bindSampleItem(itemBinding: DiaryItemBinding, theme: ThemeColors) {
        val content = StringBuilder().append("Your thoughts\nYour feelings\nYour story\n").toString()
        val now = System.currentTimeMillis()
        val moodName = AppContextProvider.context.resources.getString(R.string.diary_mood_xiyue)
        val entry = Diary.createMock(0, "", content, now, "happy")
        // The date info comes from the entry's showTime, not straight from now.
        val data = DiaryItem(entry, DateTimeHelper.toDateInfo(Date(entry.showTime)))
        val currentTheme = ThemeManager.getInstance().currentTheme() as ThemeColors
        // A new holder wraps the same item view on every call, so each redraw replaces the
        // previous sample.
        TimelinePreviewHolder(itemBinding.root, object : TimelineEvent {}).bindItem(data, theme, this, true, null)
    }
}
