package app.sticker2

import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.DateTimeHelper
import app.diary.timeline.DiaryItem
import app.ui.holder.BaseViewHolder
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.calendar.CalendarFragment
import com.lp.diary.time.lock.feature.calendar.DiaryLongClickListener
import java.util.Date
import weather.WeatherData
import weather.WeatherPagerAdapter

/**
 * The row binder of two StickerAdapter lists, picked by kind: 1, a diary of the day the calendar
 * has selected (owner is the CalendarFragment; a tap or long tap opens it through
 * DiaryLongClickListener kind 0); any other kind, a weather cell of a WeatherPagerAdapter page
 * (owner is that adapter; the cell shows its selection from selectedMap and a tap goes to the
 * adapter's clickHandler).
 */
class StickerClickListener(private val kind: Int, private val owner: Any?) : BaseViewHolder() {

    override fun getLayoutId(): Int =
        if (kind == 1) R.layout.layout_diary_item_compact else R.layout.dialog_icon_with_text

    override fun bindData(data: Any?) {
        val row = holder?.itemView ?: return
        if (kind == 1) bindDiary(row as LinearLayout, data as Diary) else bindWeather(data as WeatherData)
    }

    override fun bindPayloads(data: Any?, payloads: ArrayList<Any>, holder: BaseViewHolder) {}

    private fun bindDiary(row: LinearLayout, diary: Diary) {
        // The compact row layout is an empty LinearLayout: its two lines are added on first bind.
        if (row.childCount == 0) {
            val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, row.resources.displayMetrics).toInt()
            row.setPadding(pad, pad / 2, pad, pad / 2)
            row.addView(TextView(row.context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f) })
            row.addView(TextView(row.context).apply { setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f); maxLines = 2 })
        }
        (row.getChildAt(0) as TextView).text = diary.title
        (row.getChildAt(1) as TextView).text = diary.smallContent
        val item = DiaryItem(diary, DateTimeHelper.toDateInfo(Date(diary.suitShowTime)))
        val open = DiaryLongClickListener(item, 0, owner as CalendarFragment)
        row.setOnLongClickListener(open)
        row.setOnClickListener { open.onLongClick(it) }
    }

    private fun bindWeather(weather: WeatherData) {
        val adapter = owner as WeatherPagerAdapter
        val card = findView<MaterialCardView>(R.id.card_content)
        findView<TextView>(R.id.text_title).text = weather.name
        val icon = findView<ImageView>(R.id.image_icon)
        try {
            icon.context.assets.open(weather.assetPath).use { icon.setImageBitmap(BitmapFactory.decodeStream(it)) }
        } catch (e: java.io.IOException) {
            icon.setImageDrawable(null)
        }
        card.isChecked = adapter.selectedMap[weather.id] == true
        card.setOnClickListener { adapter.clickHandler(weather) }
    }
}
