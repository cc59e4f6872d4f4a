/*
 * Renders a seven-day diary strip with two streak counts. getViewBinding inflates the layout and
 * checks each child before building the binding, and initBinding then subscribes to theme changes.
 * applyTheme paints all seven day cells in the theme's base colour and writes their day-of-month
 * numbers. bindSummary stores the summary, calls applyTheme, recolours only the days that have
 * records, and fills the last and longest streak counts. Because summaryData is kept, a later
 * theme change redraws both layers instead of falling back to plain cells.
 */
package com.lp.diary.time.lock.feature.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks2.Closeables
import ui.base.BindingConstraintLayout
import app.databinding.DiaryRecentRecordBinding
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import app.common2.DateTimeHelper
import java.util.Date
import app.sticker.CursorColumns
import app.theme.ThemeColors
import app.theme.transition.ThemeTransitionManager

class DiaryRecentRecordView(
    context: Context,
    attrs: AttributeSet
) : BindingConstraintLayout<DiaryRecentRecordBinding>(context, attrs, null) {

  override fun getViewBinding(): DiaryRecentRecordBinding {
    // The layout is inflated without attaching and then added by hand, so `view` is the layout's
    // own root, which the ConstraintLayout cast at the return relies on.
    val view = LayoutInflater.from(context).inflate(R.layout.diary_recent_record, this, false)
    addView(view)
    // Every child is required; the first missing one aborts binding
    fun missing(id: Int): Nothing =
      throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    // A null from a lookup goes to missing(), which throws with the resource name, so a layout
    // without any of these ids fails here rather than later.
    val lastRdcNum = D1_2.n(2131362233, view) as TextView? ?: missing(2131362233)
    val lastRdcLabel = D1_2.n(2131362234, view) as TextView? ?: missing(2131362234)
    val recentCard = D1_2.n(2131362715, view) as MaterialCardView? ?: missing(2131362715)
    val maxRdcNum = D1_2.n(2131363017, view) as TextView? ?: missing(2131363017)
    val maxRdcLabel = D1_2.n(2131363018, view) as TextView? ?: missing(2131363018)
    // Rows are kept as plain View because only their background is changed.
    val item1Row = D1_2.n<View>(2131363312, view) ?: missing(2131363312)
    val item2Row = D1_2.n<View>(2131363313, view) ?: missing(2131363313)
    val item3Row = D1_2.n<View>(2131363314, view) ?: missing(2131363314)
    val item4Row = D1_2.n<View>(2131363315, view) ?: missing(2131363315)
    val item5Row = D1_2.n<View>(2131363316, view) ?: missing(2131363316)
    val item6Row = D1_2.n<View>(2131363317, view) ?: missing(2131363317)
    val item7Row = D1_2.n<View>(2131363318, view) ?: missing(2131363318)
    val item1Date = D1_2.n(2131363319, view) as TextView? ?: missing(2131363319)
    val item2Date = D1_2.n(2131363320, view) as TextView? ?: missing(2131363320)
    val item3Date = D1_2.n(2131363321, view) as TextView? ?: missing(2131363321)
    val item4Date = D1_2.n(2131363322, view) as TextView? ?: missing(2131363322)
    val item5Date = D1_2.n(2131363323, view) as TextView? ?: missing(2131363323)
    val item6Date = D1_2.n(2131363324, view) as TextView? ?: missing(2131363324)
    val item7Date = D1_2.n(2131363325, view) as TextView? ?: missing(2131363325)
    return DiaryRecentRecordBinding(
      view as ConstraintLayout, lastRdcNum, lastRdcLabel, recentCard, maxRdcNum, maxRdcLabel,
      item1Row, item2Row, item3Row, item4Row, item5Row, item6Row, item7Row,
      item1Date, item2Date, item3Date, item4Date, item5Date, item6Date, item7Date
    )
  }
  /**
   * Null until bindSummary runs, and while null the theme observer only calls applyTheme.
   */
  var summaryData: SummaryData? = null

  override fun initBinding() {
    super.initBinding()
    // The theme is observed only when the context resolves to an activity, and that activity must
    // be an AppCompatActivity or the cast throws. The observer follows the activity's lifecycle,
    // not this view's. Once a summary is bound, it is bound again so its record days stay highlighted.
    Closeables.findActivity(context)?.let { owner ->
      ThemeTransitionManager.instance.themeLiveData.observe(owner as AppCompatActivity) { theme ->
        summaryData?.let { bindSummary(it, theme) } ?: applyTheme(theme)
      }
    }
  }

  @SuppressLint("SetTextI18n")
  fun applyTheme(myAppTheme: ThemeColors) {
    val color = myAppTheme.lastColor
    // Six dp converted to pixels; for example, at density 2.75 this is 16.5 px.
    val radiusPx = 6f * resources.displayMetrics.density
    // applyRoundedBackground keeps an existing GradientDrawable's corner radius, so radiusPx only
    // takes effect the first time a row gets its background.
    mViewBinding?.item1Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item2Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item3Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item4Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item5Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item6Row?.let { applyRoundedBackground(it, color, radiusPx) }
    mViewBinding?.item7Row?.let { applyRoundedBackground(it, color, radiusPx) }

    // The seven cells are dated forward from the first timestamp of the range returned for seven
    // days ending now.
    val startTimestamp = DateTimeHelper.getRecentDaysRange(7, System.currentTimeMillis()).first
    for (i in 0 until 7) {
      // Adds i whole days of 86,400,000 ms; for example, i = 3 adds 259,200,000 ms to the start.
      val date = Date(startTimestamp.plus(i.times(1000L * 60L * 60L * 24L)))
      val dateInfo = DateTimeHelper.toDateInfo(date)
      val day = dateInfo.day
      // i + 1 turns the loop index 0..6 into cells 1..7, so item1Date shows the range's first day
      // and item7Date its last.
      when (i.plus(1)) {
        1 -> mViewBinding?.item1Date?.setText("$day")
        2 -> mViewBinding?.item2Date?.setText("$day")
        3 -> mViewBinding?.item3Date?.setText("$day")
        4 -> mViewBinding?.item4Date?.setText("$day")
        5 -> mViewBinding?.item5Date?.setText("$day")
        6 -> mViewBinding?.item6Date?.setText("$day")
        7 -> mViewBinding?.item7Date?.setText("$day")
      }
    }
  }

  @SuppressLint("SetTextI18n")
  fun bindSummary(summaryData: SummaryData, appTheme: ThemeColors) {
    this.summaryData = summaryData
    // Resetting every row to lastColor first means a day that no longer has a record loses its
    // highlight on rebind.
    applyTheme(appTheme)

    // Days that have a diary record get the highlight colour
    val color = appTheme.highlightColor
    val radiusPx = 6f * resources.displayMetrics.density
    val recentLast7DayRecordMap = summaryData.recentLast7DayRecordMap
    // Key 1 recolours item1Row and so on through 7. Keys outside 1..7 match no branch and are
    // ignored, and days mapped to false or left out keep the base colour.
    for (tmp in recentLast7DayRecordMap.entries) {
      val index = tmp.key
      val isHasRecord = tmp.value
      when(index) {
        1-> if (isHasRecord) mViewBinding?.item1Row?.let { applyRoundedBackground(it, color, radiusPx) }
        2-> if (isHasRecord) mViewBinding?.item2Row?.let { applyRoundedBackground(it, color, radiusPx) }
        3-> if (isHasRecord) mViewBinding?.item3Row?.let { applyRoundedBackground(it, color, radiusPx) }
        4-> if (isHasRecord) mViewBinding?.item4Row?.let { applyRoundedBackground(it, color, radiusPx) }
        5-> if (isHasRecord) mViewBinding?.item5Row?.let { applyRoundedBackground(it, color, radiusPx) }
        6-> if (isHasRecord) mViewBinding?.item6Row?.let { applyRoundedBackground(it, color, radiusPx) }
        7-> if (isHasRecord) mViewBinding?.item7Row?.let { applyRoundedBackground(it, color, radiusPx) }
      }
    }
    // In Chinese the counts carry the day suffix character; otherwise they are bare numbers.
    val needCompress = CursorColumns.isChineseLocale()
    // For example, lastRecentDiaryContinueNum 3 shows "3" in other locales and "3天" in Chinese.
    val maxRdc = summaryData.maxContinueDay
    val lastRdc = summaryData.lastRecentDiaryContinueNum
    if (!needCompress) {
      mViewBinding?.lastRdcNum?.setText("$lastRdc")
      mViewBinding?.maxRdcNum?.setText("$maxRdc")
    }else {
      mViewBinding?.lastRdcNum?.setText("${lastRdc}天")
      mViewBinding?.maxRdcNum?.setText("${maxRdc}天")
    }
  }

  companion object {
    @JvmStatic
    fun applyRoundedBackground(view: View?, color: Int, radiusPx: Float) {
      if (view == null) return
      val current = view.background
      if (current is GradientDrawable) {
        current.setColor(color)
        return
      }
      view.setBackground(GradientDrawable().apply {
        setColor(color)
        cornerRadius = radiusPx
      })
    }
  }
}
