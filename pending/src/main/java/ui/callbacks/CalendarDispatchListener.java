/*
 * Dispatches pager callbacks to calendar widgets chosen by a kind code. Kind 0 forwards scrolling
 * to a ScrollHandler, kind 2 drives a MonthViewPager, kinds 1 and 3 drive a CalendarView or
 * VerticalCalendarView, and other kinds drive a WeekViewPager in onPageStateChanged. For the month
 * pager, scrolling blends the pager height. Its onPageStateChanged turns the page position into a
 * month, keeps it in range, and updates the index and selected calendars of the shared
 * CalendarDelegate. It then notifies the CalendarFragment listeners. onPageSelected does nothing.
 */
package ui.callbacks;

import pager.PageChangeListener;

import android.view.ViewGroup;

import com.haibin.calendarview.BaseMonthView;
import com.haibin.calendarview.BaseWeekView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.MonthViewPager;
import com.haibin.calendarview.VerticalCalendarView;
import com.haibin.calendarview.WeekViewPager;
import com.lp.diary.time.lock.feature.calendar.CalendarFragment;

import indicator.ScrollHandler;
import app.thumbs.CalendarThumbs;
import mood.loader.MoodLoaderManager;
import com.haibin.calendarview.CalendarDelegate;
import calendarcore.CalendarMarker;
import calendarcore.CalendarUtils;
import calendarcore.SelectionCallback;
import calendarcore.YearChangeListener;

public final class CalendarDispatchListener implements PageChangeListener {
   public final int kind;
   public final Object target;

   public CalendarDispatchListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   private final void onPageIdle(int position) {
   }

   private final void onPageDragging(int position) {
   }

   private final void onPageSettled(int position) {
   }

   private final void onPageReset(int position) {
   }

   private final void onPageCleared(int position) {
   }

   private final void onOffsetStepped(float offset, int position) {
   }

   private final void onOffsetChanged(float offset, int position) {
   }

   private final void onOffsetUpdated(float offset, int position) {
   }

   private final void onScrollStateChanged(int state) {
   }

   @Override
   public final void onPageScrolled(float positionOffset, int position) {
      // Only kinds 0 and 2 react to scrolling, and every other kind returns at once.
      switch(this.kind) {
      case 0:
         ((ScrollHandler)this.target).onScroll(positionOffset, position);
         return;
      case 1:
      default:
         return;
      case 2: {
         MonthViewPager monthPager = (MonthViewPager)this.target;
         // With monthViewShowMode 0 the height is left as it is.
         if (monthPager.J2.monthViewShowMode == 0) {
            return;
         }

         // Blend the pager height between the current page and the neighbour being scrolled to.
         float height;
         if (position < monthPager.getCurrentItem()) {
            // Example: L2 600, M2 500 and offset 0.25 give 0.75 * 600 + 0.25 * 500 = 575.
            height = (1.0F - positionOffset) * (float)monthPager.L2 + positionOffset * (float)monthPager.M2;
         } else {
            // Otherwise the blend runs from M2 toward K2, so M2 500, K2 600 and offset 0.5 give
            // 550.
            height = (1.0F - positionOffset) * (float)monthPager.M2 + positionOffset * (float)monthPager.K2;
         }

         // The cast truncates, so 575.9 becomes 575.
         int newHeight = (int)height;
         ViewGroup.LayoutParams layoutParams = monthPager.getLayoutParams();
         layoutParams.height = newHeight;
         // The params are set again so that the changed height takes effect.
         monthPager.setLayoutParams(layoutParams);
      }
      }
   }

   @Override
   public final void onPageSelected(int position) {
      // No kind acts on page selection.
      switch(this.kind) {
      case 0:
         return;
      default:
      }
   }

   @Override
   public final void onPageStateChanged(int position) {
      switch(this.kind) {
      case 0:
         return;
      case 2: {
         MonthViewPager monthPager = (MonthViewPager)this.target;
         CalendarDelegate delegate = monthPager.J2;
         Calendar calendar = new Calendar();
         // Months are counted from minYearMonth of minYear. With minYearMonth 11 and position 3,
         // monthIndex is 14, so the year is minYear + 13 / 12 = minYear + 1 and the month is 13 %
         // 12 + 1 = 2.
         int monthIndex = delegate.minYearMonth + position;
         calendar.setYear((monthIndex - 1) / 12 + delegate.minYear);
         calendar.setMonth((delegate.minYearMonth + position - 1) % 12 + 1);
         // With a non-zero defaultSelectDay, the day follows the day of indexCalendar, capped at
         // the month's length: day 31 in a 30-day month gives 30, and day 15 gives 15. Without a
         // usable indexCalendar the day is 1.
         if (delegate.defaultSelectDay != 0) {
            int day = CalendarUtils.getMonthDaysCount(calendar.getYear(), calendar.getMonth());
            Calendar indexCalendar = delegate.indexCalendar;
            if (indexCalendar != null && indexCalendar.getDay() != 0) {
               if (day >= indexCalendar.getDay()) {
                  day = indexCalendar.getDay();
               }
            } else {
               day = 1;
            }

            calendar.setDay(day);
         } else {
            calendar.setDay(1);
         }

         // Outside the allowed range: snap to the nearest bound.
         if (!CalendarUtils.isCalendarInRange(calendar, delegate)) {
            java.util.Calendar instance = java.util.Calendar.getInstance();
            // Both times are built in the same instance at 12:00, so its leftover seconds and
            // milliseconds match and only the date decides the comparison. java.util.Calendar
            // months start at zero, hence the minus one.
            instance.set(delegate.minYear, delegate.minYearMonth - 1, delegate.minYearDay, 12, 0);
            long minTime = instance.getTimeInMillis();
            instance.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 12, 0);
            if (instance.getTimeInMillis() < minTime) {
               calendar = delegate.getMinRangeCalendar();
            } else {
               calendar = delegate.getMaxRangeCalendar();
            }
         }

         // The current-month flag compares only year and month with currentDate, while the
         // current-day flag uses full equality.
         boolean isCurrentMonth = calendar.getYear() == delegate.currentDate.getYear()
               && calendar.getMonth() == delegate.currentDate.getMonth();
         calendar.setCurrentMonth(isCurrentMonth);
         calendar.setCurrentDay(calendar.equals(delegate.currentDate));
         CalendarMarker.mark(calendar);
         // Visibility 0 is View.VISIBLE, and only a visible pager updates indexCalendar. The year
         // check must run before that assignment, because after it the years would always be
         // equal.
         if (monthPager.getVisibility() == 0) {
            if (!delegate.showYearSelectedLayout && delegate.indexCalendar != null
                  && calendar.getYear() != delegate.indexCalendar.getYear()) {
               YearChangeListener yearListener = delegate.yearChangeListener;
               if (yearListener != null) {
                  ((CalendarFragment)yearListener).onYearChange(calendar.getYear());
               }
            }

            delegate.indexCalendar = calendar;
         }

         // A non-null monthChangeListener only gates this step: the year and month reads discard
         // their results, and the current time in milliseconds goes to both update calls.
         if (delegate.monthChangeListener != null) {
            calendar.getYear();
            calendar.getMonth();
            long now = System.currentTimeMillis();
            CalendarThumbs.thumbRenderQueue.update(now);
            MoodLoaderManager.selectedMoodLiveData.update(now);
         }

         // While O2 is visible the selection is left alone: only A() is called and Q2 is cleared.
         if (monthPager.O2.getVisibility() == 0) {
            monthPager.A(calendar.getYear(), calendar.getMonth());
            monthPager.Q2 = false;
         } else {
            // In selectMode 0, a month other than the current one selects its built calendar. The
            // current month prefers today if today is in range and defaultSelectDay is not 2, then
            // the built calendar if it is in range, then the min bound if it shares the month, and
            // otherwise the max bound.
            if (delegate.selectMode == 0) {
               if (!calendar.isCurrentMonth()) {
                  delegate.selectedCalendar = calendar;
               } else {
                  delegate.selectedCalendar = CalendarUtils.isCalendarInRange(delegate.currentDate, delegate) && delegate.defaultSelectDay != 2
                        ? delegate.createCurrentDate()
                        : CalendarUtils.isCalendarInRange(calendar, delegate) ? calendar
                        : delegate.getMinRangeCalendar().isSameMonth(calendar) ? delegate.getMinRangeCalendar()
                        : delegate.getMaxRangeCalendar();
               }

               delegate.indexCalendar = delegate.selectedCalendar;
            } else {
               // In the other modes, indexCalendar moves to the range start if that shares its
               // month, or else to selectedCalendar if the built calendar shares that one's month,
               // and otherwise it stays as it is.
               Calendar rangeStart = delegate.rangeStartCalendar;
               if (rangeStart != null && rangeStart.isSameMonth(delegate.indexCalendar)) {
                  delegate.indexCalendar = delegate.rangeStartCalendar;
               } else if (calendar.isSameMonth(delegate.selectedCalendar)) {
                  delegate.indexCalendar = delegate.selectedCalendar;
               }
            }

            delegate.refreshCalendars();
            // Q2 is read here before the clear below, so a set Q2 skips the select callback for
            // one page change only.
            if (!monthPager.Q2 && delegate.selectMode == 0) {
               monthPager.P2.getClass();
               SelectionCallback selectListener = delegate.calendarSelectListener;
               if (selectListener != null) {
                  ((CalendarFragment)selectListener).onCalendarSelect(delegate.selectedCalendar, false);
               }
            }

            // Month views are found by their page-position tag. Only a non-negative index reaches
            // the CalendarLayout, although in selectMode 0 monthView.y takes the index as found.
            BaseMonthView monthView = (BaseMonthView)monthPager.findViewWithTag(position);
            if (monthView != null) {
               int index = monthView.o.indexOf(delegate.indexCalendar);
               if (delegate.selectMode == 0) {
                  monthView.y = index;
               }

               if (index >= 0) {
                  CalendarLayout layout = monthPager.N2;
                  if (layout != null) {
                     layout.j(index);
                  }
               }

               monthView.invalidate();
            }

            monthPager.O2.z(delegate.indexCalendar);
            monthPager.A(calendar.getYear(), calendar.getMonth());
            monthPager.Q2 = false;
         }

         return;
      }
      case 3:
      case 1: {
         CalendarView calendarView;
         // VerticalCalendarView is handled through the CalendarView type, so both kinds share the
         // code below.
         if (this.kind == 3) {
            calendarView = (VerticalCalendarView)this.target;
         } else {
            calendarView = (CalendarView)this.target;
         }

         // Nothing is reported while calendarView.c is visible.
         if (calendarView.c.getVisibility() == 0) {
            return;
         }

         CalendarDelegate delegate = calendarView.a;
         // The page position counts years from minYear, so position 4 reports minYear + 4.
         YearChangeListener yearListener = delegate.yearChangeListener;
         if (yearListener != null) {
            ((CalendarFragment)yearListener).onYearChange(position + delegate.minYear);
            return;
         }
         break;
      }
      default: {
         // Kind 0 has already returned, so every kind other than 1, 2 and 3 lands here.
         WeekViewPager weekPager = (WeekViewPager)this.target;
         if (weekPager.getVisibility() != 0) {
            weekPager.L2 = false;
            return;
         }

         // L2 works as a one-shot flag: when set, it suppresses this one page change, and every
         // exit clears it.
         if (weekPager.L2) {
            weekPager.L2 = false;
            return;
         }

         BaseWeekView weekView = (BaseWeekView)weekPager.findViewWithTag(position);
         if (weekView != null) {
            CalendarDelegate delegate = weekPager.J2;
            Calendar selected;
            // Non-zero select modes sync the week view to indexCalendar, and mode 0 syncs it to
            // selectedCalendar.
            if (delegate.selectMode != 0) {
               selected = delegate.indexCalendar;
            } else {
               selected = delegate.selectedCalendar;
            }

            // L2 is false at this point, so the second argument is always true.
            weekView.h(selected, !weekPager.L2);
            weekPager.J2.getClass();
         }

         weekPager.L2 = false;
      }
      }

   }
}
