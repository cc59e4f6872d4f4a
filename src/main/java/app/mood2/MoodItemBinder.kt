/*
 * Binds one list item in one of three layouts chosen by type: a selectable mood cell in a page
 * grid, a dated content row with a pro icon and colours that follow the background, or a vertical
 * count bar for a mood or tag in a chart. The layout choice and the view setup switch on the same
 * type. Source and extra are cast differently for each type, so a holder must be built with
 * matching objects or the casts throw. A count bar scales its height and colour against the first
 * payload item.
 */
package app.mood2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mood2.TimestampInsertAction as ActionDispatcher
import app.common.AppUtils
import app.common.util.ColorResolver
import app.common.util.CollectionUtils as ImageViewLoader
import app.ui.click.ClickDispatcher
import app.mood.MoodBitmapRenderer
import app.mood.MoodData
import app.theme.ThemeColors
import app.theme.transition.ThemeTransitionManager
import app.timestamp.ContentPageItem
import app.timestamp.RichTextEditorPage
import app.ui.holder.BaseViewHolder
import app.util5.AppUtils.Companion as ViewUtils
import app.util6.ErrorReporter as AppIntegrityMonitor
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.chart.IdWithCount
import com.lp.diary.time.lock.feature.chart.ShowTagPopupAction
import com.lp.diary.time.lock.feature.chart.TagMoodNumBar
import com.lp.diary.time.lock.theme.ThemeKeys
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog
import java.util.Date

/**
 * Binds a mood page item (type 0), a chart date row (type 1) or a tag/mood count bar
 * (any other type). What [source] and [extra] hold depends on [type].
 */
class MoodItemBinder(source: Any?, type: Int, extra: Any?) :
    BaseViewHolder() {
    val source: Any? = source
    val type: Int = type
    val extra: Any? = extra

    /**
     * Mood cells take their layout from the pager adapter passed as source, while the other two
     * types use fixed layouts.
     */
    override fun getLayoutId(): Int {
        when (type) {
            0 -> return (source as MoodPagerAdapter).layoutResId
            1 -> return R.layout.item_chart_date_time
            else -> return R.layout.item_chart_tagemmober_num
        }
    }

    /**
     * Only casts the item to the class the type expects, so a wrong item throws ClassCastException
     * and null passes; all view work happens in bindPayloads.
     */
    override fun bindData(data: Any?) {
        when (type) {
            0 -> data as MoodData?
            1 -> data as ContentPageItem?
            else -> data as IdWithCount?
        }
    }

    override fun bindPayloads(
        data: Any?,
        payloads: ArrayList<Any>,
        viewHolder: BaseViewHolder
    ) {
        when (type) {
            0 -> {
                // A null mood leaves the cell's views as they were, including any state from an
                // earlier bind.
                val mood = data as MoodData?
                val ivMoodPicture = findView<ImageView>(R.id.ivMoodPicture)
                val ivSticker = findView<ImageView>(R.id.ivSticker)
                val card = findView<MaterialCardView>(R.id.lock_time_mood_item_id)
                if (mood != null) {
                    // extra is the page's view holder
                    extra as MoodPageViewHolder
                    // The sticker gets the mood's colour and fill face asset, and the picture view
                    // loads the mood's core asset with no tint.
                    MoodBitmapRenderer.bindFace(ivSticker, mood.getColorInt(), mood.getFillFaceAssetPath())
                    ImageViewLoader.loadImage(
                        ivMoodPicture,
                        mood.getCoreAssetPath(true),
                        null
                    )

                    val pagerAdapter = source as MoodPagerAdapter
                    card.setOnClickListener(ClickDispatcher(pagerAdapter, 9, mood))

                    val selectedMoodId = mood.uuid
                    // Only the presence of the key counts: a mood is checked when its uuid is a
                    // key of the adapter's selection map, whatever value is stored.
                    val isChecked = pagerAdapter.moodSelectedMap.containsKey(selectedMoodId)

                    // A callback from the adapter replaces the default styling completely and
                    // receives the item view and the checked flag. Without one, the card takes the
                    // theme fill colour when checked and the card colour otherwise.
                    val checkListener = pagerAdapter.onItemBound
                    if (checkListener != null) {
                        checkListener.invoke(holder!!.itemView, isChecked)
                    } else {
                        val bgColor: Int
                        if (isChecked) {
                            val theme = ThemeTransitionManager.currentTheme() as ThemeColors
                            bgColor = theme.getFillColor()
                        } else {
                            bgColor = (ThemeTransitionManager.currentTheme() as ThemeColors).cardColor
                        }
                        card.setCardBackgroundColor(bgColor)
                    }
                }
            }

            1 -> {
                val dateTime = data as ContentPageItem?
                val bg = findView<View>(R.id.bg)
                val tvDate = findView<TextView>(R.id.dateTime)
                val icon = findView<ImageView>(R.id.userImg)
                // The page may be null as typed, but the background branch below dereferences it,
                // so it must be set whenever a background item is present.
                val customerB = extra as RichTextEditorPage?
                if (dateTime != null) {
                    // For date rows, source must be a Date; the item formats it, and the same
                    // string is handed to the click action.
                    val dateStr = dateTime.format(source as Date)
                    tvDate.setText(dateStr)
                    // The icon shows only for pro items while the integrity monitor does not
                    // ask to bypass init.
                    val enable =
                        dateTime.isPro && !AppIntegrityMonitor.getInstance().shouldBypassInit()

                    ViewUtils.setVisibleOrGone(
                        icon,
                        enable
                    )

                    // Taps on the row background are debounced to one per 500 ms.
                    ViewUtils.setDebouncedClickListener(
                        bg,
                        500L,
                        ActionDispatcher(
                            dateTime,
                            customerB,
                            dateStr
                        )
                    )
                }
                // Text and card colours follow the currently selected page background.
                val background = AppUtils.sharedHelper?.model?.contentObserver?.value as com.lp.diary.time.lock.feature.panel.background.BackgroundItem?
                if (background != null) {
                    // A colour without a leading # gets one, so FF8800 becomes #FF8800. A null or
                    // empty value, or one that Color.parseColor rejects, falls back to the empty
                    // font colour.
                    val colorStr = background.curRecTextColor
                    val textColor: Int
                    if (colorStr != null && colorStr.length != 0) {
                        val hexColor = if (!colorStr.startsWith("#")) "#$colorStr" else colorStr
                        textColor = try {
                            Color.parseColor(hexColor)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ColorResolver.getColor(R.color.lock_time_font_color_empty)
                        }
                    } else {
                        textColor = ColorResolver.getColor(R.color.lock_time_font_color_empty)
                    }
                    tvDate.setTextColor(textColor)
                    // Dark backgrounds get a translucent card at alpha 18 of 255, about 7 percent;
                    // mutate() keeps that colour and alpha from changing other drawables loaded
                    // from the same resource.
                    if (background.isDark) {
                        val shape =
                            customerB!!.resources.getDrawable(R.drawable.card_shape).mutate() as GradientDrawable
                        shape.setColor(
                            ColorResolver.getColor(
                                R.color.lock_time_transparent
                            )
                        )
                        shape.alpha = 18
                        bg.background = shape
                        val shape1 =
                            customerB!!.resources
                                .getDrawable(R.drawable.card_shape).mutate() as GradientDrawable
                        shape1.setColor(
                            ColorResolver.getColor(
                                R.color.lock_time_fra_video_bottom_bg
                            )
                        )
                        shape1.alpha = 18
                        bg.background = shape1
                    } else {
                        // Light backgrounds use the card shape fully opaque, at alpha 255.
                        val shape =
                            customerB!!.resources
                                .getDrawable(R.drawable.card_shape) as GradientDrawable
                        shape.alpha = 255
                        bg.background = shape
                        val shape2 =
                            customerB!!.resources
                                .getDrawable(R.drawable.card_shape) as GradientDrawable
                        shape2.alpha = 255
                        bg.background = shape2
                    }
                }
            }

            else -> {
                // Count bars expect a TagMoodNumBar as source and the RecyclerView that holds the
                // bars as extra.
                val chartItemData = data as IdWithCount?
                val itemMoodId = findView<MaterialCardView>(R.id.itemMoodId)
                val textId = findView<TextView>(R.id.textid)
                val img = findView<ImageView>(R.id.im_tag)
                val moodIcon = findView<ImageView>(R.id.ic_moodbackground)
                if (chartItemData != null) {
                    // The image's parent acts as the tap target and carries the spoken
                    // description.
                    val tagContainer = img.parent as View
                    val itemId = chartItemData.id
                    val itemType = chartItemData.type
                    // type 1 is a mood, anything else is looked up in the catalog
                    val label = if (itemType == 1) {
                        MoodLoaderManager.getMoodNameById(itemId)
                    } else {
                        WeatherCatalog.getLabelFor(itemId)
                    }
                    val value = chartItemData.count
                    val parent = source as TagMoodNumBar
                    val labelUnit =
                        "$value ${parent.context.getString(R.string.count_unit)}"
                    // A null label becomes an empty string, so the description then starts with a
                    // comma followed by the count and unit.
                    tagContainer.contentDescription = (label ?: "") + ", " + labelUnit
                    // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip these
                    // three child views and read only the container's description.
                    textId.setImportantForAccessibility(2)
                    img.setImportantForAccessibility(2)
                    moodIcon.setImportantForAccessibility(2)
                    val recyclerView = extra as RecyclerView
                    // Taps on the container are debounced to one per 500 ms and open the tag popup
                    // with the views, label and count text.
                    ViewUtils.setDebouncedClickListener(
                        tagContainer,
                        500L,
                        ShowTagPopupAction(
                            tagContainer,
                            textId,
                            img,
                            parent,
                            recyclerView,
                            chartItemData,
                            label,
                            labelUnit
                        )
                    )

                    // Type 0 hides the mood background icon and any other type shows it, though
                    // only type 1 binds a face into it below.
                    if (itemType == 0) {
                        ViewUtils.setGone(moodIcon)
                    } else {
                        ViewUtils.setVisible(moodIcon)
                    }

                    // The first payload item is the reference: with a first count of 20 and a
                    // value of 5, percent is 0.25. A missing first item or a zero count gives 0.
                    if (payloads != null) {
                        // Bars are scaled against the first item's count.
                        val first =
                            payloads.firstOrNull() as IdWithCount?
                        val percent =
                            if (first == null || first.count == 0) 0f else value.toFloat() / first.count

                        val colors = parent.colors
                        if (colors != null && colors.size > 1) {
                            // A higher percent picks an earlier colour: with 5 colours and a
                            // percent of 0.25, the index is (0.75 × 4).toInt() = 3, and a percent
                            // of 0 picks the last colour. A percent above 1 gives a negative
                            // index, which getOrNull turns into null, so the card colour stays
                            // unchanged.
                            val index = ((1.0f - percent) * (colors.size - 1)).toInt()
                            val color = colors.getOrNull(index)

                            if (color != null) {
                                itemMoodId.setCardBackgroundColor(color)
                            }
                        }

                        // The height scales the list height minus maxBarCount: a 400 px list with
                        // maxBarCount 40 and a percent of 0.25 gives 90 px. Results below 4 dp are
                        // raised to 4 dp, so a zero count still shows a stub.
                        val heightPx = (recyclerView.height - parent.maxBarCount) * percent
                        val col = itemMoodId.layoutParams
                        val h = heightPx.toInt()
                        val minHeight = ViewUtils.dpToPx(4)
                        col.height = if (h < minHeight) minHeight else h
                        textId.setText(chartItemData.count.toString())

                        // Only the ink night theme uses the chart theme's text colour for the
                        // count; every other theme uses the empty font colour.
                        val theme = TagMoodNumBar.getTheme(parent).getThemeKey()
                        if (theme == ThemeKeys.INK_NIGHT_THEME.id) {
                            textId.setTextColor(TagMoodNumBar.getTheme(parent).getTextColor())
                        } else {
                            textId.setTextColor(ColorResolver.getColor(R.color.lock_time_font_color_empty))
                        }

                        // Moods get a face coloured from the mood found by uuid, plus an untinted
                        // icon. Other types load their icon tinted with the chart theme's subtitle
                        // colour.
                        if (itemType == 1) {
                            val padding = TagMoodNumBar.getIconPadding(parent, itemType)
                            moodIcon.setPadding(padding, padding, padding, padding)
                            val moodColor = MoodLoaderManager.getMoodByUuid(itemId).getColorInt()
                            MoodBitmapRenderer.bindFace(
                                moodIcon,
                                moodColor,
                                MoodLoaderManager.fillFaceIconPath
                            )
                            val iconPadding = TagMoodNumBar.getIconPadding(parent, itemType)
                            img.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                            ImageViewLoader.loadImage(img, TagMoodNumBar.getIconPath(parent, chartItemData), null)
                        } else {
                            val iconPadding = TagMoodNumBar.getIconPadding(parent, itemType)
                            img.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                            ImageViewLoader.loadImage(
                                img, TagMoodNumBar.getIconPath(parent, chartItemData),
                                TagMoodNumBar.getTheme(parent).getSubtitleColor()
                            )
                        }
                    }
                }
            }
        }
    }
}
