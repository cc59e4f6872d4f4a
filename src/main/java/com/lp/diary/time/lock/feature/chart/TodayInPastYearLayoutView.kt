/*
 * Shows a stack of up to three cards holding diaries written on today's month and day in earlier
 * years. loadDiaries filters the given diaries on the IO dispatcher, stores the matches and calls
 * layoutCards, which binds each visible slot through bindCard and places it through
 * styleStackedCard. Only the front card handles touches: a fast or long enough drag flings it away
 * and showNextDiary moves currentIndex on, while a tap runs the card's click listener and opens
 * the diary. updateSameDayMode swaps in a single mock card under an overlay; while it is on,
 * loadDiaries returns early and swipes and card clicks do nothing.
 */
package com.lp.diary.time.lock.feature.chart

import app.diary.adapter.DiaryMultiAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.common.util.AppContextProvider
import ui.base.BindingConstraintLayout
import color.ColorHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import app.common.util.CollectionUtils
import app.databinding.DiaryCardBinding
import app.databinding.TodayInPastYearBinding
import app.common2.DateTimeHelper
import layout.PreferenceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mood.loader.MoodLoaderManager
import app.mood.MoodBitmapRenderer
import app.settings.AppSettingsUtils
import app.sticker.CursorColumns
import app.diary.sync.LocalFileHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.setGone as gone
import app.util5.AppUtils.Companion.setImageTint as setTint
import app.util5.AppUtils.Companion.setDebouncedClickListener as throttleClick
import app.util5.AppUtils.Companion.setVisible as visible
import app.callbacks2.Closeables
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

class TodayInPastYearLayoutView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<TodayInPastYearBinding>(context, attrs, null) {

    override fun getViewBinding(): TodayInPastYearBinding =
        TodayInPastYearBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set only by updateSameDayMode. While true, loadDiaries returns at once, the touch listener
     * treats every gesture as a tap, and the card click listener returns before opening anything.
     */
    private var showingSameDay: Boolean = false

    @Volatile
    private var allDiaries: List<Diary>? = null
    private var curAllDiaryList: List<Diary>
        get() = allDiaries ?: emptyList()
        set(value) {
            allDiaries = value
        }

    /**
     * The diaries the stack cycles through. loadDiaries, updateSameDayMode and the companion's
     * applyCurrentSameDayList replace it; null reads as an empty list through currentSameDayList.
     */
    private var sameDayDiaries: List<Diary>? = null
    private var currentSameDayList: List<Diary>
        get() = sameDayDiaries ?: emptyList()
        set(value) {
            sameDayDiaries = value
        }

    /**
     * Position in currentSameDayList of the diary on the front card. Slot s shows (currentIndex +
     * s) % size. loadDiaries and updateSameDayMode reset it to INITIAL_INDEX when they replace the
     * list; applyCurrentSameDayList leaves it unchanged.
     */
    var currentIndex: Int = 0

    // Created on first use
    private var cardBindingList: ArrayList<DiaryCardBinding>? = null
    /**
     * After initBinding this holds exactly three bindings: index 0 is the front card, 1 the middle
     * card and 2 the back card. layoutCards and styleStackedCard rely on that order.
     */
    private val cardBindings: MutableList<DiaryCardBinding>
        get() {
            if (cardBindingList == null) {
                cardBindingList = ArrayList()
            }
            return cardBindingList!!
        }

    override fun initBinding() {
        super.initBinding()

        // The middle and back cards sit 14 and 28 dp away from the front card, and a flung card
        // travels a full width off to the side, so children must be able to draw outside these
        // bounds.
        clipChildren = false
        clipToPadding = false

        mViewBinding?.let { v ->
            val radius = v.overlayCover.resources.getDimension(R.dimen.card_corner_radius_small)
            // The outline follows the view's current size at each query, and clipToOutline then
            // clips the overlay's content to the small-radius rounded rectangle.
            v.overlayCover.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
            v.overlayCover.clipToOutline = true
        }

        // The first color comes from the theme in transition, or from ThemeManager when that is
        // not a ThemeColors. Later changes arrive through the theme observer at the end of
        // initBinding.
        applyLayoutColor(
            mViewBinding?.layoutTopRight,
            (ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.getCurrentTheme()).baseColor
        )

        mViewBinding?.let { v ->
            v.layoutTopRight.throttleClick(500L) { }
        }

        mViewBinding?.let { v ->
            val container = v.cardsContainer
            repeat(3) {
                // Inflated without attaching so that the loop below can add the cards to the
                // container in its own order.
                val card = DiaryCardBinding.inflate(LayoutInflater.from(context), container, false)
                cardBindings.add(card)
            }

            // Added in reverse so the front card is drawn on top
            for (i in 2 downTo 0) {
                container.addView(cardBindings[i].root)
            }
        }

        // Only the front card gets a touch listener. startX, startY, downTime and dragging are
        // captured by the lambda, so they carry over from one event to the next within a gesture.
        if (cardBindings.isNotEmpty()) {
            val cardView = cardBindings[0].root
            var startX = 0f
            var startY = 0f
            var downTime = 0L
            var dragging = false

            // Every branch except unknown actions returns true, so the card's own click handling
            // never runs. Clicks reach the listener set in bindCard only through the performClick
            // calls made here.
            cardView.setOnTouchListener { view, event ->
                if (showingSameDay || currentSameDayList.size <= 1) {
                    // With one diary or none there is nothing to cycle through, so a gesture can
                    // only end as a tap on ACTION_UP.
                    if (event.action == android.view.MotionEvent.ACTION_UP && !dragging) {
                        cardView.performClick()
                    }
                    return@setOnTouchListener true
                }

                when (event.actionMasked) {
                    android.view.MotionEvent.ACTION_DOWN -> {
                        // Keeps parents such as a scrolling container from taking over the gesture
                        // once the finger starts moving, so both axes reach the card.
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        startX = event.rawX
                        startY = event.rawY
                        downTime = System.currentTimeMillis()
                        dragging = false
                        cardView.clearAnimation()
                        true
                    }
                    android.view.MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX - startX
                        val dy = event.rawY - startY
                        // Moves under 10 raw pixels on both axes still count as a tap. A drag
                        // first ends a fly-out or snap-back still running, so a fly-out shows the
                        // next diary now rather than in the middle of this drag.
                        if (!dragging && (abs(dx) > 10f || abs(dy) > 10f)) {
                            cardView.animate().cancel()
                            dragging = true
                        }

                        if (dragging) {
                            cardView.translationX = dx
                            cardView.translationY = dy
                            // The card tilts one degree per 40 px of horizontal drag; a 200 px
                            // drag tilts it 5 degrees.
                            cardView.rotation = dx / 40f
                            return@setOnTouchListener true
                        }
                        true
                    }
                    // ACTION_CANCEL takes the same path as ACTION_UP, so a cancelled gesture can
                    // still fling the card or count as a tap.
                    android.view.MotionEvent.ACTION_UP,
                    android.view.MotionEvent.ACTION_CANCEL -> {
                        val dx = event.rawX - startX
                        val elapsed = System.currentTimeMillis() - downTime
                        // Average horizontal speed over the whole gesture in px/s. For example,
                        // 300 px in 250 ms gives 1200 px/s. A zero elapsed time gives 0 instead of
                        // dividing by zero.
                        val velocity = if (elapsed > 0) abs(dx) / elapsed * 1000f else 0f

                        if (dragging) {
                            // A fling needs either a drag longer than a sixth of the width (180 px
                            // on a 1080 px wide view) or a speed above 800 px/s.
                            if (abs(dx) > width / 6f || velocity > 800f) {
                                // The card flies one full width in the drag direction and ends
                                // tilted by width/40 degrees, which is 27 degrees for 1080 px.
                                val dir = if (dx > 0) width.toFloat() else -width.toFloat()
                                cardView.animate()
                                    .translationX(dir)
                                    .translationY(0f)
                                    .rotation(dir / 40f)
                                    .setDuration(200)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            // showNextDiary calls layoutCards, and layoutCards
                                            // calls styleStackedCard. That puts the flung card
                                            // back at rest in slot 0 with the next diary bound to
                                            // it.
                                            showNextDiary()
                                        }
                                    })
                                    .start()
                            } else {
                                // setListener(null) is needed because a ViewPropertyAnimator keeps
                                // its listener across animations. Without it, an earlier fling's
                                // listener would advance the diary after this snap-back.
                                cardView.animate()
                                    .translationX(0f)
                                    .translationY(0f)
                                    .rotation(0f)
                                    .setDuration(200)
                                    .setListener(null)
                                    .start()
                            }
                        } else {
                            // A gesture that never passed the 10 px threshold counts as a tap and
                            // runs the click listener set in bindCard.
                            cardView.performClick()
                        }
                        dragging = false
                        true
                    }
                    else -> false
                }
            }
        }

        (Closeables.findActivity(context) as? AppCompatActivity)?.let { activity ->
            ThemeTransitionManager.instance.themeLiveData.observe(activity) { th ->
                val t = th as? ThemeColors ?: ThemeManager.getCurrentTheme()
                // The observer is tied to the activity's lifecycle. It is registered only when the
                // context resolves to an AppCompatActivity; otherwise the color stays as set in
                // initBinding.
                applyLayoutColor(mViewBinding?.layoutTopRight, t.baseColor)
            }
        }
    }

    /**
     * Turning the mode on shows one mock diary with the happy mood behind the visible overlay.
     * Turning it off only clears the flag and hides the overlay, so the mock card stays until the
     * next loadDiaries replaces the list.
     */
    fun updateSameDayMode(theme: ThemeColors?, showSameDay: Boolean) {
        showingSameDay = showSameDay
        if (showSameDay) {
            val happyMood = MoodLoaderManager.happyMood()
            currentSameDayList = listOf(Diary.createMock(0, "", "", 0L, happyMood.uuid))
            currentIndex = INITIAL_INDEX
            val t = theme
                ?: ThemeTransitionManager.instance.currentTheme as? ThemeColors
                ?: ThemeManager.getCurrentTheme()
            layoutCards(t)
            mViewBinding?.let { v ->
                v.overlayCover.visibility = VISIBLE
            }
        } else {
            mViewBinding?.let { v ->
                v.overlayCover.visibility = GONE
            }
        }
    }

    /**
     * Does nothing in same-day mode, or when no live AppCompatActivity is found. A diary matches
     * when its suitShowTime falls on today's month and day in any other year. Entries from this
     * year on the same day are left out.
     */
    fun loadDiaries(diaryList: List<Diary>, viewModel: ChartViewModel, myAppTheme: ThemeColors) {
        if (showingSameDay) return
        val activity = Closeables.findActivity(context) as? AppCompatActivity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.lifecycleScope.launch {
                val sameDay = withContext(Dispatchers.IO) {
                    curAllDiaryList = diaryList
                    val today = DateTimeHelper.toDateInfo(Date())
                    curAllDiaryList.filter {
                        val date = DateTimeHelper.toDateInfo(Date(it.suitShowTime))
                        date.year != today.year && date.month == today.month && date.day == today.day
                    }
                }
                // Runs back on the lifecycleScope's main dispatcher, so the list, the index and
                // the card views are all updated on the UI thread.
                currentSameDayList = sameDay
                currentIndex = INITIAL_INDEX
                layoutCards(myAppTheme)
            }
        }
    }

    /**
     * With an empty list, only the front card is shown, bound to null so that it shows the
     * no-entry state. Otherwise depth = visibleCount - slot - 1. For example, with 5 diaries and
     * currentIndex 4, slots 0, 1 and 2 show diaries 4, 0 and 1 with depths 2, 1 and 0. With 2
     * diaries, slot 2 is hidden.
     */
    fun layoutCards(theme: ThemeColors) {
        val totalCount = currentSameDayList.size
        if (totalCount == 0) {
            cardBindings.forEach { it.root.gone() }
            cardBindings[0].root.visible()
            bindCard(cardBindings[0], null, theme, 0)
            styleStackedCard(cardBindings[0].root, 0)
            return
        }

        val visibleCount = minOf(totalCount, 3)
        for (slot in 0 until 3) {
            if (slot < visibleCount) {
                cardBindings[slot].root.visible()
                val index = (currentIndex + slot) % totalCount
                bindCard(cardBindings[slot], currentSameDayList[index], theme, visibleCount - slot - 1)
                styleStackedCard(cardBindings[slot].root, slot)
            } else {
                cardBindings[slot].root.gone()
            }
        }
    }

    /**
     * depth drives elevation and stroke. In light mode elevation is depth dp, so depth 2 at
     * density 3 gives 6 px. In dark mode elevation is 0, and cards with depth above 0 get a stroke
     * of at least 1 px in translucent white.
     */
    fun bindCard(n: DiaryCardBinding, diary: Diary?, theme: ThemeColors, depth: Int) {
        val primaryColor = theme.dividerColor
        n.date.setTextColor(primaryColor)
        n.juTimeText.setTextColor(primaryColor)

        val cardBg = theme.dayTextColor
        n.cardView.setCardBackgroundColor(cardBg)

        val isDark = theme.isDarkMode
        val dp = resources.displayMetrics.density
        n.cardView.cardElevation = if (isDark) 0f else depth * dp
        val strokeWidth = if (isDark && depth > 0) max(1, (0.5f * dp).toInt()) else 0
        n.cardView.strokeWidth = strokeWidth
        n.cardView.strokeColor = ColorHelper.withAlpha(Color.WHITE, 0x1A)

        val navColor = theme.pressedColor
        n.btnArrow.setTint(navColor)

        // Alphas of 38, 165 and 242 out of 255 fade the card color from the top-right corner to
        // the bottom-left corner over the image.
        val colors = intArrayOf(
            ColorHelper.withAlpha(cardBg, 38),
            ColorHelper.withAlpha(cardBg, 165),
            ColorHelper.withAlpha(cardBg, 242)
        )
        n.fadeContainer.background = GradientDrawable(GradientDrawable.Orientation.TR_BL, colors)

        if (diary != null) {
            val suitShowTime = diary.suitShowTime
            val dateTimeInfo = DateTimeHelper.toDateInfo(Date(suitShowTime))
            val year = dateTimeInfo.year
            val month = dateTimeInfo.month
            val dayOfMonth = dateTimeInfo.day
            // Chinese and Japanese get year, month and day with CJK unit characters. English gets
            // "MonthName d, yyyy". Every other language gets yyyy.MM.dd in the default locale.
            if (CursorColumns.isChinese() || CursorColumns.isJapanese()) {
                n.date.text = "${year}年${month}月${dayOfMonth}日"
            } else {
                val lang = AppContextProvider.context.resources.configuration.locale.language
                if (lang == "en") {
                    n.date.text = "${DateTimeHelper.getMonthName(month)} $dayOfMonth, $year"
                } else {
                    n.date.text = DateTimeHelper.formatTime(suitShowTime, SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()))
                }
            }
            n.date.visible()
            n.noEntry.gone()

            n.juTimeText.visible()
            n.juTimeText.text = diary.getShowContentInCard()

            // Mood
            n.normalEmoji.gone()
            n.showEmoji.gone()
            // Both emoji views are hidden first because a binding is rebound to different diaries.
            // They come back only when a mood matches the diary's mood IDs.
            val moodInfo = MoodLoaderManager.findMoodByTagIds(diary.getNormalMoodIds())
            moodInfo?.let {
                CollectionUtils.loadAsset(n.normalEmoji, it.getCoreAssetPath(false), null)
                MoodBitmapRenderer.bindFace(n.showEmoji, it.getColorInt(), MoodLoaderManager.fillFaceIconPath)
                n.normalEmoji.visible()
                n.showEmoji.visible()
            }

            // Image
            n.gridImage.gone()
            n.fadeContainer.gone()
            // Only the first media file is shown. Glide runs only while the view's activity is
            // alive, but the image and fade views are made visible whenever a file exists.
            val file = LocalFileHelper.listMediaFiles(diary.uuid, diary.picNames).firstOrNull()
            if (file != null) {
                val absolutePath = file.absolutePath
                if (CollectionUtils.isActivityAlive(n.gridImage)) {
                    Glide.with(n.gridImage.context)
                        .load(absolutePath)
                        .signature(ObjectKey("resourceId=$absolutePath&color=null&centerCrop"))
                        .centerCrop()
                        .listener(ImageLoadListener(n.gridImage, 0))
                        .into(n.gridImage)
                }
                n.gridImage.visible()
                n.fadeContainer.visible()
            }

            // The listener is replaced on every bind, so it always opens the diary currently bound
            // to this card.
            n.cardView.setOnClickListener {
                if (showingSameDay) return@setOnClickListener
                if (n.noEntry.visibility == VISIBLE) return@setOnClickListener
                val activity = Closeables.findActivity(context) as? AppCompatActivity
                if (activity != null) {
                    val id = diary.id
                    if (id != null) {
                        val noteId = id.toInt()
                        val sameDayList = currentSameDayList
                        if (AppSettingsUtils.pendingFlag) {
                            DiaryMultiAdapter.openDiaryEditor(
                                activity,
                                noteId,
                            )
                            return@setOnClickListener
                        }
                        // The whole same-day list is handed to the preview screen, which gets the
                        // tapped note through the note_id extra.
                        CursorColumns.previewDiaryList = sameDayList
                        val intent = Intent()
                        intent.setClass(activity, DiaryPreviewActivity::class.java)
                        intent.putExtra("note_id", noteId)
                        intent.putExtra("IS_FOR_PREVIEW", true)
                        activity.startActivity(intent)
                    }
                }
            }
        } else {
            // Empty
            n.normalEmoji.gone()
            n.showEmoji.gone()
            n.date.gone()
            n.gridImage.gone()
            n.fadeContainer.gone()
            n.juTimeText.gone()
            n.noEntry.visible()
            // Cleared so that an empty card cannot open the diary it showed before.
            n.cardView.setOnClickListener(null)
        }
    }

    /**
     * Also resets the rotation, which undoes the tilt left by a drag or fling. At density 2, the
     * middle card is offset 28 px and the back card 56 px.
     */
    fun styleStackedCard(card: MaterialCardView, slot: Int) {
        val dp = resources.displayMetrics.density
        card.rotation = 0f
        when (slot) {
            0 -> {
                // Front card
                card.scaleX = 1f
                card.scaleY = 1f
                card.translationX = 0f
                card.translationY = 0f
                card.alpha = 1f
            }
            1 -> {
                // Middle
                card.scaleX = 0.95f
                card.scaleY = 0.95f
                card.translationX = dp * 14f
                card.translationY = dp * 14f
                card.alpha = 1f
            }
            2 -> {
                // Back
                card.scaleX = 0.90f
                card.scaleY = 0.90f
                card.translationX = dp * 28f
                card.translationY = dp * 28f
                card.alpha = 1f
            }
        }
        // Disable clicks on non-front cards
        if (slot > 0) card.isClickable = false
    }

    /**
     * An existing GradientDrawable is recolored in place and keeps its shape. Any other background
     * is replaced by a rounded drawable with a 23 dp corner radius. A null layout is ignored.
     */
    fun applyLayoutColor(layout: FrameLayout?, color: Int) {
        if (layout == null) return
        val bg = layout.background
        if (bg is GradientDrawable) {
            bg.setColor(color)
        } else {
            val drawable = PreferenceFactory.createRoundedDrawable(color)
            drawable.cornerRadius = resources.displayMetrics.density * 23f
            layout.background = drawable
        }
    }

    /**
     * Wraps around the list: with 3 diaries, index 2 becomes 0. Lists of one diary or none leave
     * the stack unchanged.
     */
    private fun showNextDiary() {
        if (currentSameDayList.size <= 1) return
        currentIndex = (currentIndex + 1) % currentSameDayList.size
        layoutCards(ThemeTransitionManager.instance.currentTheme as? ThemeColors
            ?: ThemeManager.getCurrentTheme())
    }

    companion object {
        const val INITIAL_INDEX = 0

        /** Replaces the diaries the card stack shows (PastYearLoader hands over a fresh list). */
        @JvmStatic
        fun applyCurrentSameDayList(view: TodayInPastYearLayoutView, list: List<Diary>) {
            // Only stores the list. currentIndex and the cards stay as they are until layoutCards
            // runs.
            view.currentSameDayList = list
        }
    }
}
