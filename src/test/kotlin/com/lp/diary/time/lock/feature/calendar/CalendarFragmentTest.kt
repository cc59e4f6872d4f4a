package com.lp.diary.time.lock.feature.calendar

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.haibin.calendarview.BaseView
import com.haibin.calendarview.ItemShowType
import com.lp.diary.time.lock.feature.calendar.custom.CustomYearView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.home.HomeDiaries
import com.lp.diary.time.lock.feature.home.HomeDiaries.idleUntil
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The calendar tab of HomeActivity over the three saved entries: the two days marked, a tapped day's entries listed. */
@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {

    /** The home screen is closed: a live one observes the process-wide diary state in later tests. */
    @After
    fun closeHome() = HomeDiaries.closeHomes()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun key(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.let { Triple(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) }

    /** A tap on the month's cell [index] (row by row, seven a row). */
    private fun tap(monthView: BaseView, index: Int) {
        val x = (index % 7) * monthView.q + monthView.q / 2f
        val y = (index / 7) * monthView.p + monthView.p / 2f
        val t = SystemClock.uptimeMillis()
        monthView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        monthView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun theTwoDaysAreMarkedAndATappedDayListsItsEntries() {
        HomeDiaries.saveThree()
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 1
        idleUntil({ "the calendar tab" }) { home.supportFragmentManager.fragments.any { it is CalendarFragment && it.view != null } }
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
        val calendarView = fragment.binding!!.calendarView
        val list = fragment.binding!!.recyclerView

        for ((time, expected) in listOf(HomeDiaries.yesterday to listOf("Quiet evening reading", "Morning run in the park"), HomeDiaries.today to listOf("Rain and coffee"))) {
            val (year, month, day) = key(time)
            // The month of the day (the day before may be in the previous month), then a tap on its cell.
            calendarView.d(year, month, day)
            val monthView = calendarView.b.monthView as BaseView
            idleUntil({ "marked days " + monthView.o.filter { it.hasScheme() }.map { it.day } }) {
                monthView.o.filter { it.isCurrentMonth && it.hasScheme() }.map { it.day }.contains(day)
            }
            val marked = monthView.o.filter { it.isCurrentMonth && it.hasScheme() }.map { it.day }.toSet()
            val expectedMarks = listOf(HomeDiaries.yesterday, HomeDiaries.today).map(::key).filter { it.first == year && it.second == month }.map { it.third }.toSet()
            assertEquals(expectedMarks, marked)

            tap(monthView, monthView.o.indexOfFirst { it.isCurrentMonth && it.day == day })
            idleUntil({ "entries of day $day listed, shown " + texts(list) }) {
                val shown = texts(list)
                expected.all { it in shown } && (listOf("Quiet evening reading", "Morning run in the park", "Rain and coffee") - expected).none { it in shown }
            }
        }
    }

    /** One draw call on a month cell: a picture (with its paint's alpha) or a number (with its colour). */
    private class Drawn(val cell: Int, val bitmap: Bitmap?, val alpha: Int, val text: String?, val colour: Int)

    /** Draws the month onto a canvas that records each picture and number per cell (default graphics keep no pixels). */
    private fun drawMonth(monthView: BaseView): List<Drawn> {
        val drawn = mutableListOf<Drawn>()
        fun cell(x: Float, y: Float) = (y / monthView.p).toInt() * 7 + (x / monthView.q).toInt()
        monthView.draw(object : Canvas() {
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
                drawn += Drawn(cell(dst.centerX(), dst.centerY()), bitmap, paint?.alpha ?: 255, null, 0)
            }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += Drawn(cell(x, y), null, paint.alpha, text, paint.color)
            }
        })
        return drawn
    }

    /** In the default show type (pictures), a tapped day without entries gets the selected day's opaque circle under its number in the selected-text colour; the day with an entry keeps its marked look. */
    @Test
    fun aTappedDayIsDrawnSelectedAndTheDayWithAnEntryMarked() {
        HomeDiaries.startApp()
        HomeDiaries.save(HomeDiaries.RAIN, "Rain and coffee", HomeDiaries.today, "happy", "tag-work")
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 1
        idleUntil({ "the calendar tab" }) { home.supportFragmentManager.fragments.any { it is CalendarFragment && it.view != null } }
        val monthView = home.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single().binding!!.calendarView.b.monthView as BaseView
        val style = monthView.a.f
        assertEquals(ItemShowType.PICTURE, style.u)
        val markedDay = key(HomeDiaries.today).third
        idleUntil({ "day $markedDay marked" }) { monthView.o.any { it.isCurrentMonth && it.hasScheme() && it.day == markedDay } }
        drawMonth(monthView) // sizes the cells (q, p) for the tap

        val tappedDay = if (markedDay == 1) 2 else 1
        val tapped = monthView.o.indexOfFirst { it.isCurrentMonth && it.day == tappedDay }
        val marked = monthView.o.indexOfFirst { it.isCurrentMonth && it.day == markedDay }
        tap(monthView, tapped)
        idleUntil({ "day $tappedDay selected" }) { monthView.a.m0.day == tappedDay }

        val drawn = drawMonth(monthView)
        val circle = drawn.single { it.cell == tapped && it.bitmap != null }
        val number = drawn.single { it.cell == tapped && it.text == "$tappedDay" }
        // Opaque: the circle's paint keeps a new Paint's alpha (255 on Android; the default graphics give a new Paint 0).
        assertEquals(Paint().alpha, circle.alpha)
        assertTrue(drawn.indexOf(circle) < drawn.indexOf(number))
        assertEquals(style.g, number.colour)
        val markedLook = drawn.filter { it.cell == marked && it.bitmap != null }
        assertEquals(listOf(style.s), markedLook.map { it.alpha })
        assertTrue(markedLook.none { it.bitmap === circle.bitmap })
        assertNotEquals(style.g, drawn.single { it.cell == marked && it.text == "$markedDay" }.colour)
    }

    @Test
    fun theYearOverviewShowsTheTwelveMonthsInTheLayoutsYearView() {
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 1
        idleUntil({ "the calendar tab" }) { home.supportFragmentManager.fragments.any { it is CalendarFragment && it.view != null } }
        val binding = home.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single().binding!!
        // A tap on the date opens the year overview, its months drawn by the layout's app:year_view.
        binding.dateText.performClick()
        val overview = binding.calendarView.e
        assertEquals(View.VISIBLE, overview.visibility)
        val months = (0 until overview.childCount).map { overview.getChildAt(it) }
        assertEquals(12, months.size)
        assertTrue(months.all { it is CustomYearView })
        for (month in months) {
            month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY))
            month.layout(0, 0, 700, 700)
            month.draw(Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888)))
        }
    }

    /** In a region with holidays (here CN), a picked day shows in the header the holiday the asset's rules give it. */
    @Test
    @Config(qualifiers = "zh-rCN")
    fun thePickedDaysHolidayShowsInTheHeader() {
        val home = HomeDiaries.startHome()
        home.binder.viewPager.currentItem = 1
        idleUntil({ "the calendar tab" }) { home.supportFragmentManager.fragments.any { it is CalendarFragment && it.view != null } }
        val binding = home.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single().binding!!
        // the first day of the lunar year 2024, and the Qingming solar term of that year
        binding.calendarView.d(2024, 2, 10)
        assertEquals(home.getString(R.string.calendar_spring_festival), binding.holidayText.text.toString())
        binding.calendarView.d(2024, 4, 4)
        assertEquals(home.getString(R.string.calendar_qingming), binding.holidayText.text.toString())
        binding.calendarView.d(2024, 4, 5)
        assertEquals(View.GONE, binding.holidayText.visibility)
    }
}
