/*
 * Builds the mood-picker onboarding page. One inflated item per entry in moods is added to the
 * emoji grid, given press-scale feedback and an ActionClickListener carrying its index, and kept
 * in moodViews in the same order. The title, subtitle and continue button get pixel sizes
 * converted from dp, then start transparent and lowered as the starting state of an intro
 * animation. Float animators started through startFloatAnimation are collected and cancelled in
 * onDestroyView, where moodViews is also cleared, because both hold views of the destroyed
 * hierarchy.
 */
package app.onboarding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.launch.LaunchActivityAction
import app.notebook.ui.ActionClickListener
import app.ui.clicks.ClickDispatcher
import com.lp.diary.time.lock.R
import kotlin.math.max
import app.util5.AppUtils.Companion.dpToPxFloat

class EmojiPickerFragment : Fragment() {

    var binding: LaunchActivityAction? = null
    /**
     * Infinitely repeating animators would keep running and holding their target views, so every
     * one started here is tracked for cancellation in onDestroyView.
     */
    private val animators = mutableListOf<Animator>()

    /**
     * The position of each option in this list is the index handed to its click listener and the
     * kind of index selectedMoods holds.
     */
    val moods = listOf(
        TimeOption("\ud83c\udf05", R.string.onboarding_emoji_title_1),
        TimeOption("\u2600\ufe0f", R.string.onboarding_emoji_title_2),
        TimeOption("\ud83c\udf19", R.string.onboarding_emoji_title_3),
        TimeOption("\u26a1", R.string.onboarding_emoji_title_4)
    )
    // Indices of the selected mood options, in insertion order
    val selectedMoods = LinkedHashSet<Int>()
    /**
     * Filled in the same order as moods, so moodViews[i] is the item for moods[i]; emptied when
     * the view is destroyed.
     */
    val moodViews = mutableListOf<View>()

    /**
     * A null view returns without starting anything; otherwise the view swings from zero offset to
     * (xRange, yRange) and back forever.
     */
    fun startFloatAnimation(view: View?, xRange: Float, yRange: Float, delay: Long) {
        val target = view ?: return
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, xRange),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, yRange)
        ).apply {
            // The delay argument is used as the length of each leg, not as a start delay.
            duration = delay
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
        animators.add(animator)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_emoji_picker, container, false)
    }

    override fun onDestroyView() {
        animators.forEach { it.cancel() }
        animators.clear()
        moodViews.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val grid = view.findViewById<LinearLayout>(R.id.emoji_grid)
        val inflater = LayoutInflater.from(requireContext())

        moods.forEachIndexed { index, mood ->
            val itemView = inflater.inflate(R.layout.item_onboarding_emoji, grid, false)
            val emojiView = itemView.findViewById<TextView>(R.id.emoji_symbol)
            val titleView = itemView.findViewById<TextView>(R.id.title)

            emojiView.text = mood.emoji
            titleView.text = getString(mood.titleRes)

            // Auto-scale text down if it overflows
            emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // The title auto-sizes between 9sp and 15sp, while the emoji stays fixed at 16sp.
            val startSize = 15f
            val minSize = 9f
            // Both bounds are truncated to whole pixels and kept at least 1; at a scaled density
            // of 2.0 they become 30px and 18px.
            val maxFontSize = max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, startSize, resources.displayMetrics).toInt(), 1)
            val minFontSize = max(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minSize, resources.displayMetrics).toInt(), 1)
            // Auto-size configuration rejects a maximum that is not larger than the minimum, so it
            // is applied only when rounding leaves a real range.
            if (minFontSize < maxFontSize) {
                titleView.setAutoSizeTextTypeUniformWithConfiguration(
                    minFontSize, maxFontSize, 1, TypedValue.COMPLEX_UNIT_PX
                )
            }

            // Intro animation state
            itemView.alpha = 0f
            // The item starts 20px below its resting place.
            itemView.translationY = 20f

            itemView.setOnClickListener(ActionClickListener(this, index, itemView, 1))

            // Press feedback
            itemView.setOnTouchListener { v, event ->
                when (event.action) {
                    // This compares the raw action, so pointer-index bits in multi-touch events
                    // will not match these branches.
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                }
                // Returning false leaves the event unconsumed, so the click listener set above
                // still fires after the press animation.
                false
            }

            grid.addView(itemView)
            moodViews.add(itemView)
        }

        // Continue button
        view.findViewById<View>(R.id.btn_continue).setOnClickListener(ClickDispatcher(13, this))

        // Text sizes in dp
        val titleView = view.findViewById<TextView>(R.id.title)
        // Each view is looked up with a null check, so a layout without it is skipped. Passing
        // pixels from dpToPxFloat keeps the size off the system font scale.
        if (titleView != null) {
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                29.6f.dpToPxFloat()
            )
        }

        val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        if (subtitleView != null) {
            subtitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                10.4f.dpToPxFloat()
            )
        }

        // Initial state for the intro animation
        val elements = listOf(
            view.findViewById<View>(R.id.title),
            view.findViewById<View>(R.id.subtitle),
            view.findViewById<View>(R.id.btn_continue)
        )
        // The title, subtitle and continue button start invisible and 25px lower, ready for an
        // intro animation to bring them into place.
        elements.forEach { it.alpha = 0f }
        elements.forEach { it.translationY = 25f }

    }


}
