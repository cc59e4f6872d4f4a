/*
 * Binds one DiaryItem into a compact timeline preview card. bindItem reads the current card style,
 * font sizes and theme. From these it sets text sizes, spacing and colours, the draft and pinned
 * tags, the mood images, and whether the title, body and photos show. It then hands the footer to
 * bindFooter with the same opacity override. The card and its photo area get click listeners and
 * the card a long-click listener. The private extensions at the end only rename card-style,
 * font-size, mood, settings and ConstraintSet members under the names this binder uses.
 */
package app.timeline.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.y_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.background.CustomHomeBg as CommentStyleProvider
import app.background.FontSizeConfig
import app.common.util.CollectionUtils
import app.common2.DateTimeHelper
import app.common2.MembershipHelper
import app.diary.importer.CommonUtils
import app.diary.timeline.DiaryItem
import app.diary.timeline.DiaryListItem
import app.diary.timeline.LineConstants
import app.diary.timeline.TimelineEvent
import app.mood.MoodBitmapRenderer
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.util5.AppUtils
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.calendar.DiaryLongClickListener
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import com.lp.diary.time.lock.feature.timeline.diaryitem.TimelineBodyLayout
import com.lp.diary.time.lock.feature.timeline.diaryitem.img.DiaryPhotoGrid
import com.lp.diary.time.lock.feature.timeline.style.CardPosStyle
import com.lp.diary.time.lock.feature.timeline.style.StyleIntHolder
import com.tencent.mm.opensdk.modelbiz.a_2
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintLayoutParams
import androidx.constraintlayout.widget.ConstraintSet as ConstraintSetHelper
import mood.loader.MoodLoaderManager

internal class TimelinePreviewHolder(
    val rootView: View,
    val timeLineEvent: TimelineEvent,
    private val style: StyleIntHolder?
) : RecyclerView.ViewHolder(rootView) {
    private val dimension2 = MembershipHelper(14)
    /** Click and long-click events of this card go to the timeline's listener. */
    @JvmField val eventListener: TimelineEvent = timeLineEvent
    /**
     * Another view of the same timeline listener the holder was built with.
     */
    val itemListener: TimelineEvent get() = timeLineEvent

    /**
     * Supplies a StyleIntHolder, so cards built this way may show photos; with the primary
     * constructor and a null style, photos are always hidden.
     */
    constructor(rootView: View, timeLineEvent: TimelineEvent) :
            this(rootView, timeLineEvent, StyleIntHolder(14))

    /**
     * f overrides the style's card background alpha for both the card and the footer, and showT
     * shows the title even when the show-title setting is off. Entries that are not a DiaryItem
     * leave the view untouched.
     */
    fun bindItem(
        e: DiaryListItem?,
        theme: ThemeColors,
        context: Context,
        showT: Boolean,
        f: Float?
    ) {
        if (e !is DiaryItem) return

        // Listeners are set again on every bind, so a recycled card reports the item it now shows.
        rootView.setOnClickListener(ActionClickListener(e, this))
        rootView.setOnLongClickListener(DiaryLongClickListener(e, 2, this))

        val layout = rootView.findViewById<ConstraintLayout>(R.id.card_container)
        val cardView = rootView.findViewById<MaterialCardView>(R.id.card_view)

        val number = rootView.findViewById<TextView>(R.id.day_number)
        val date = rootView.findViewById<TextView>(R.id.week_day)
        val title = rootView.findViewById<TextView>(R.id.diary_title)
        val content = rootView.findViewById<TextView>(R.id.diary_content)
        val imgGrid = rootView.findViewById<DiaryPhotoGrid>(R.id.photo_grid)
        val contentLayout = rootView.findViewById<View>(R.id.content_layout)
        val mood = rootView.findViewById<ImageView>(R.id.mood_image)
        val moodIcon = rootView.findViewById<ImageView>(R.id.mood_icon)
        val draft = rootView.findViewById<TextView>(R.id.draft_tag)
        val pinned = rootView.findViewById<TextView>(R.id.pinned_tag)

        // Read as a fraction from 0 to 1: it is scaled by 255 into the colour's alpha byte and
        // compared with 0.5 to pick text colours.
        val alpha = f ?: CommentStyleProvider.itemBgAlpha
        val diary = e.diary
        val smallContent = diary.smallContent
        val diaryTitle = diary.title
        val secondaryColor = theme.secondaryTextColor
        theme.subtitleColor

        val fontSizes = FontSizeConfig.fontSizes

        number.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            fontSizes.numberSize.toFloat()
        )
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizes.dateSize.toFloat())
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizes.titleSize.toFloat())
        title.typeface = CommonUtils.createTypeface(550, false)
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizes.bodySize.toFloat())

        val group = e.dateInfo
        // Days above 9 are shown as they are; days 1 to 9 go through a_2.k with a "0" argument.
        number.text = if (group.day > 9) group.day.toString() else a_2.k("0", group.day)
        date.text = DateTimeHelper.getWeekLabel(group.dayOfWeek)

        val lineSpace = CommentStyleProvider.lineSpacing
        content.setLineSpacing(lineSpace, 1.0f)
        // The title's bottom padding equals the body line spacing, so the gap below the title
        // matches the gap between body lines.
        title.setPadding(title.paddingLeft, title.paddingTop, title.paddingRight, lineSpace.toInt())
        content.letterSpacing = CommentStyleProvider.letterSpacing

        val maxLines = CommentStyleProvider.maxLines
        content.setMaxLines(maxLines)

        val accentColor = theme.accentColor
        // Keeps the accent's RGB and replaces its alpha byte; with alpha 0.5 the byte is (0.5 ×
        // 255).toInt() = 127, or 0x7F.
        cardView.setCardBackgroundColor(
            (accentColor and 0xFFFFFF) or ((alpha * 255f).toInt() shl 24)
        )

        // On a card below half opacity, the number, weekday and title fall back to the theme's
        // disabled colour; the body text below follows the same rule.
        val primaryColor = if (alpha >= 0.5f) secondaryColor else theme.getDisabledColor()
        number.setTextColor(primaryColor)
        number.typeface = CommonUtils.createTypeface(550, false)
        number.letterSpacing = -0.05f
        date.setTextColor(primaryColor)
        date.alpha = 0.6f

        val contentColor = if (alpha >= 0.5f) theme.checkedColor else theme.getDisabledColor()
        content.setTextColor(contentColor)
        content.alpha = theme.adjustAlpha(0.75f)

        // The body shows only when there is summary text and the style allows at least one line; a
        // limit of 0 also hides it explicitly below.
        val isBodyVisible = !smallContent.isNullOrEmpty() && maxLines > 0
        AppUtils.setVisibleOrGone(content, isBodyVisible)
        if (maxLines == 0) {
            content.visibility = View.GONE
        }

        if (diary.hasDraft()) {
            AppUtils.setVisible(draft)
        } else {
            AppUtils.setGone(draft)
        }

        // Any positive pin time marks the diary as pinned.
        val isPinned = diary.pinTime > 0L
        AppUtils.setVisibleOrGone(pinned, isPinned)
        if (isPinned) {
            val accentColor = theme.currentColor
            pinned.setTextColor(accentColor)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.cornerRadius = AppUtils.dpToPxFloat(100)
            // Uses the same RGB-keeping mix as the card, with a fixed alpha of (0.14 ×
            // 255).toInt() = 35, or 0x23, behind the accent-coloured tag text.
            gradientDrawable.setColor(
                (accentColor and 0xFFFFFF) or (((0.14f * 255).toInt()) shl 24)
            )
            pinned.background = gradientDrawable
        }

        val normalMoodIds = diary.normalMoodIds
        // Both mood views are shown first, then hidden with forceInvisible when no mood matches
        // the ids or when there are no ids.
        if (!normalMoodIds.isNullOrEmpty()) {
            AppUtils.setVisible(mood)
            AppUtils.setVisible(moodIcon)
            val findMood = MoodLoaderManager.findMoodByTagIds(normalMoodIds)

            if (findMood != null) {
                val noteMoodBindMode = MoodBitmapRenderer.instance
                val fillFaceIconPath = MoodLoaderManager.fillFaceIconPath
                noteMoodBindMode.bindFace(moodIcon, findMood.colorInt, fillFaceIconPath)
                CollectionUtils.loadImage(mood, findMood.asset(false), null)
            } else {
                AppUtils.forceInvisible(moodIcon)
                AppUtils.forceInvisible(mood)
            }
        } else {
            AppUtils.forceInvisible(moodIcon)
            AppUtils.forceInvisible(mood)
        }

        // The title needs text and either the show-title setting or showT.
        val hasTitle = !diaryTitle.isNullOrEmpty() && (AppSettingsUtils.isShowBorder || showT)

        // Photos need both a non-null style and the style's with-pictures option.
        val shouldShowImg = style != null && CommentStyleProvider.isShowImages()

        // imgs is true only when the grid bound at least one photo, and a null result from
        // bindDiary counts as none. When photos are switched off, the grid is hidden.
        val imgs = if (shouldShowImg && imgGrid != null) {
            val list = imgGrid.bindDiary(e) ?: emptyList()
            list.isNotEmpty()
        } else {
            if (imgGrid != null) {
                if (!shouldShowImg) {
                    AppUtils.setGone(imgGrid)
                }
                false
            } else {
                false
            }
        }

        val hasContent = isBodyVisible || imgs
        // The content block stays visible when it has a title, body text or photos, and is hidden
        // when all three are absent.
        AppUtils.setVisibleOrGone(contentLayout, hasContent || hasTitle)

        val styleHolder = style ?: StyleIntHolder(14)

        val cardPosStyle = CardPosStyle.CENTER_IN_H
        // Copies the container's current constraints, clears every constraint of card_view, then
        // reconnects it. For CENTER_IN_H, sides 1 and 2 (ConstraintSet.LEFT and RIGHT) go to the
        // same parent sides; RIGHT connects only the right side and sets an end margin from
        // card_end_margin.
        ConstraintSetHelper().let { constraintSetHelper ->
            constraintSetHelper.copyFrom(layout)
            constraintSetHelper.constraints.remove(R.id.card_view)
            when (cardPosStyle) {
                CardPosStyle.CENTER_IN_H -> {
                    constraintSetHelper.flagAdaptWrapCard(1, 1)
                    constraintSetHelper.flagAdaptWrapCard(2, 2)
                }
                CardPosStyle.RIGHT -> {
                    constraintSetHelper.flagAdaptWrapCard(2, 2)
                    val dimensionPixelSize = cardView.context.resources
                        .getDimension(R.dimen.card_end_margin).toInt()
                    val constraintLayoutParams = constraintSetHelper.getConstraint(R.id.card_view).layout
                    constraintLayoutParams.marginEnd = dimensionPixelSize
                }
            }
        }

        Log.i("TimeLineStylePreviewBinder", "${Thread.currentThread().name}:before setAdaptiveText")

        val bodyText = diary.smallContent
        if (hasTitle) {
            title.text = diaryTitle
            title.visibility = View.VISIBLE
            val titleColor = if (alpha >= 0.5f) secondaryColor else theme.getDisabledColor()
            title.setTextColor(titleColor)
            title.letterSpacing = CommentStyleProvider.letterSpacing
        } else {
            title.visibility = View.GONE
        }

        // The body text is set whether or not the view is visible.
        content.text = bodyText

        val bodyLayout = contentLayout.findViewById<TimelineBodyLayout>(R.id.item_line)
        // The optional body layout gets the same line limit and text; it is skipped when the
        // content block has no item_line view.
        bodyLayout?.bindText(maxLines, bodyText)

        if (imgGrid != null) {
            val layoutParams = imgGrid.layoutParams
            val constraintLayoutParams = if (layoutParams is ConstraintLayoutParams) layoutParams else null
            if (constraintLayoutParams != null) {
                // Photos sit below whatever precedes them: the body margin when the body shows,
                // else the title margin, else flush at 0.
                val topMargin = when {
                    isBodyVisible -> LineConstants.photoMarginBelowBody
                    hasTitle -> LineConstants.photoMarginBelowTitle
                    else -> 0
                }
                constraintLayoutParams.topMargin = topMargin
                imgGrid.layoutParams = constraintLayoutParams
            }
        }

        // With neither body nor title, the content block uses the empty-content top padding, so
        // photos alone start at that offset.
        contentLayout.setPadding(
            contentLayout.paddingLeft,
            if (isBodyVisible || hasTitle) LineConstants.contentPaddingTop else LineConstants.emptyContentPaddingTop,
            contentLayout.paddingRight,
            contentLayout.paddingBottom
        )

        // The photo area gets its own listener, separate from the card's.
        rootView.findViewById<View>(R.id.photo_click_area).setOnClickListener(
            ActionClickListener(this, e)
        )

        // The footer receives the raw f, so its opacity fallback matches the card's.
        bindFooter(e, theme, f)
    }

    /**
     * Shows the diary's review footer with the style's action-bar and comment-thread switches and
     * the card opacity, which falls back to the style alpha when f is null. The y_2 value and the
     * flags are passed unchanged to DiaryReviewCardFooterView.bind.
     */
    fun bindFooter(item: DiaryItem, theme: ThemeColors, f: Float?) {
        val footer = rootView.findViewById<DiaryReviewCardFooterView>(R.id.review_footer)
        val showCommentThread = CommentStyleProvider.isShowCommentThread()
        val showActionBar = CommentStyleProvider.isShowActionBar()
        val opacity = f ?: CommentStyleProvider.itemBgAlpha
        val titleUrl = y_2(25, this)
        val flags = 1760
        DiaryReviewCardFooterView.bind(
            footer,
            item.diary,
            theme,
            true,
            showActionBar,
            showCommentThread,
            null,
            0,
            null,
            opacity,
            titleUrl,
            flags
        )
    }
}

/** The timeline card style (CustomHomeBg) under the names the preview reads. */
private val CommentStyleProvider.lineSpacing: Float get() = lineSpace
private val CommentStyleProvider.letterSpacing: Float get() = letterSpace
private fun CommentStyleProvider.isShowImages(): Boolean = isWithPic
private fun CommentStyleProvider.isShowCommentThread(): Boolean = isShowCommentThread
private fun CommentStyleProvider.isShowActionBar(): Boolean = isShowActionBar

/** The card font sizes of the current level: the day number as large as the title, the weekday as the details, the body as the content. */
private val FontSizeConfig.fontSizes: app.background.FontSizeEntries get() = getFontSizes()
private val app.background.FontSizeEntries.numberSize: Float get() = titleSize
private val app.background.FontSizeEntries.dateSize: Float get() = detailSize
private val app.background.FontSizeEntries.bodySize: Float get() = contentSize

/**
 * Returns the receiver itself.
 */
private val MoodBitmapRenderer.instance: MoodBitmapRenderer get() = this
private val app.mood.MoodData.colorInt: Int get() = getColorInt()
private fun app.mood.MoodData.asset(isBold: Boolean): String = getCoreAssetPath(isBold)

/** The title line follows the "show title" setting. */
private val AppSettingsUtils.isShowBorder: Boolean get() = showtitle_input

/** The card's position in its row: its constraints are rebuilt against the parent's sides. */
private fun ConstraintSetHelper.copyFrom(layout: ConstraintLayout) = clone(layout)
/**
 * Each access builds a fresh wrapper whose remove clears all constraints of the given view id in
 * this set.
 */
private val ConstraintSetHelper.constraints get() = object {
    fun remove(viewId: Int) = clear(viewId)
}
/**
 * Attaches the given side of card_view to the given side of the parent, with no margin.
 */
private fun ConstraintSetHelper.flagAdaptWrapCard(side: Int, parentSide: Int) =
    connect(R.id.card_view, side, ConstraintSetHelper.PARENT_ID, parentSide)
/**
 * Mirrors ConstraintSet.Layout.endMargin under the name used by the RIGHT position branch.
 */
private var ConstraintSetHelper.Layout.marginEnd: Int
    get() = endMargin
    set(value) { endMargin = value }
