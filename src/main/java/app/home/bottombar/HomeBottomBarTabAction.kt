/*
 * Handles a tap on a home bottom-bar tab, choosing the behavior by tabIndex. Indexes 0 to 3 move
 * the HomeActivity view pager to that page and record the page in DiaryState.loadCount. Any other
 * index opens DiaryEditorActivity with a target time. That time is derived from loadCount and
 * DiaryState.lastLoadedTime, so the tab chosen last decides which date the editor receives.
 */
package app.home.bottombar

import app.backup.DiaryState
import app.calendar.CalendarState
import reddot.RedDotHelper
import com.lp.common.core.reddot.RedDotKey
import com.lp.diary.time.lock.feature.bottombar.HomePageBottomBar
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.lp.diary.time.lock.feature.home.HomeActivity
import android.content.Intent
import android.widget.ImageView
import com.google.android.material.card.MaterialCardView
import java.util.Calendar

class HomeBottomBarTabAction(
    val bar: HomePageBottomBar,
    val tabIndex: Int
) : Function1<Any?, Unit> {

    /**
     * 根据 tabIndex 触发不同的行为
     */
    override fun invoke(arg: Any?) {
        when (tabIndex) {
            0 -> {
                // arg must be an ImageView here, or the cast throws ClassCastException; the same
                // holds for MaterialCardView in the editor branch.
                val target = arg as ImageView
                bar.delegate?.let {
                    DiaryState.loadCount = 0
                    (it.b as HomeActivity).binder.viewPager.setCurrentItem(0)
                    DiaryState.lastLoadedTime = -1
                }
            }
            1 -> {
                val target = arg as ImageView
                bar.delegate?.let {
                    DiaryState.loadCount = 1
                    (it.b as HomeActivity).binder.viewPager.setCurrentItem(1)
                    // Unlike the other tabs, this one leaves lastLoadedTime as it is, so a time
                    // stored for the calendar page can reach the editor branch, which uses it only
                    // while loadCount is 1.
                    CalendarState.lastNeedUpdateCalendar.setValue(true)
                }
            }
            2 -> {
                val target = arg as ImageView
                // 点击回溯
                //只要点击了这个页面，那么就认为已经看过提示了，不用再显示
                RedDotHelper.markRead(RedDotKey.BOTTOM_BAR_REVIEW)
                // The red dot is marked read before this null check, so it clears even without a
                // delegate; only the page switch needs one.
                bar.delegate?.let {
                    DiaryState.loadCount = 2
                    (it.b as HomeActivity).binder.viewPager.setCurrentItem(2)
                    DiaryState.lastLoadedTime = -1
                }
            }
            3 -> {
                val target = arg as ImageView
                // 点击我的
                //只要点击了这个页面，那么就认为已经看过提示了，不用再显示
                RedDotHelper.markRead(RedDotKey.MINE_TAB)
                bar.delegate?.let {
                    DiaryState.loadCount = 3
                    (it.b as HomeActivity).binder.viewPager.setCurrentItem(3)
                    DiaryState.lastLoadedTime = -1
                }
            }
            else -> {
                val target = arg as MaterialCardView
                // 点击写日志
                DiaryState.errorLiveData.setValue(false)
                bar.delegate?.let {
                    // A value of -1 is sent when no calendar date applies.
                    var targetTime = -1L
                    val activity = it.b as HomeActivity
                    val intent = Intent().apply {
                        val context = activity.getContext()
                        DiaryEditorActivity()
                        setClass(context, DiaryEditorActivity::class.java)
                        val loadedTime = DiaryState.lastLoadedTime
                        if (DiaryState.loadCount == 1 && loadedTime > 0) {
                            //如果正在看某个年月的日记，新建日记时使用该日期和当前时刻
                            val now = System.currentTimeMillis()
                            val pageMonthFlagCalendar = Calendar.getInstance()
                            pageMonthFlagCalendar.timeInMillis = loadedTime
                            val monthNowCalendar = Calendar.getInstance()
                            monthNowCalendar.timeInMillis = now
                            // This takes the year, month and day from the loaded time but keeps
                            // the current time of day. A loaded time on the 5th of a month, tapped
                            // at 14:20, gives the 5th of that month at 14:20.
                            monthNowCalendar.set(pageMonthFlagCalendar.get(Calendar.YEAR),pageMonthFlagCalendar.get(
                                Calendar.MONTH),pageMonthFlagCalendar.get(Calendar.DAY_OF_MONTH))
                            targetTime = monthNowCalendar.timeInMillis
                        }
                        putExtra("target_time", targetTime)
                    }
                    activity.startActivity(intent)
                }
            }
        }
    }
}
