/*
 * Offers a choice between two timeline styles. Each option card holds a non-interactive preview
 * list of sample entries in the current theme, scaled to the card's width. Tapping a card flips
 * axisSelected, pulses the chosen card and restyles both cards, and continue stores the choice
 * through CustomHomeBg before calling binding. The cards are lateinit and must be assigned in
 * onViewCreated before any styling runs. Title, cards and button start hidden and slide in with a
 * staggered fade once the root first lays out.
 */
package app.onboarding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diary.adapter.DiaryMultiAdapter
import decoration.TimelineDividerDecoration
import app.diary.timeline.BottomSpacingDecoration
import app.diary.timeline.DiaryTimelineAdapter
import app.background.CustomHomeBg
import app.launch.LaunchActivityAction
import app.theme.ThemeColors
import app.theme.ThemeManager
import com.lp.diary.time.lock.R
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util5.AppUtils.Companion.dpToPxFloat
import app.util5.AppUtils.Companion.dpToPx

class ThemeStyleFragment : Fragment() {

    var binding: LaunchActivityAction? = null
    /**
     * Holds infinite animators from startFloatAnimation so onDestroyView can cancel them.
     */
    private val animators = mutableListOf<Animator>()

    /**
     * A null view starts nothing; the delay argument sets the length of each back-and-forth leg.
     */
    fun startFloatAnimation(view: View?, xRange: Float, yRange: Float, delay: Long) {
        val target = view ?: return
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, xRange),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, yRange)
        ).apply {
            duration = delay
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
        animators.add(animator)
    }

    /**
     * Starts true, so the axis card is selected by default; only setAxisSelected changes it.
     */
    var axisSelected = true
        private set

    fun setAxisSelected(selected: Boolean) {
        // Tapping the already-selected card returns here, with no pulse and no restyle.
        if (selected == axisSelected) return
        axisSelected = selected
        // The card that becomes selected gets the pulse: it shrinks to 0.97 in 80ms, then eases
        // back to 1 over 200ms.
        val anchor = if (selected) axisCard else standardCard
        anchor.animate()
            .scaleX(0.97f)
            .scaleY(0.97f)
            .setDuration(80)
            .setStartDelay(0)
            .withEndAction {
                anchor.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
            .start()
        // Styles are refreshed right away, not after the pulse finishes.
        refreshCardStyles()
    }
    /**
     * Builds a preview list inside the container. Its width is scaled down in a later layout
     * callback, once the container has a real width.
     */
    private fun setupThemePreview(
        container: FrameLayout,
        theme: ThemeColors,
        isExpanded: Boolean
    ) {
        val context = requireContext()
        // The touch listener consumes every event, so the preview can neither scroll nor receive
        // taps.
        val recyclerView = RecyclerView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            clipToPadding = false
            isNestedScrollingEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            // The preview is display-only
            setOnTouchListener { _, _ -> true }
        }
        recyclerView.setBackgroundColor(theme.backgroundColor)
        // With the pivot at the top-left corner, the later scaling shrinks the list toward that
        // corner, so it stays aligned with the container's origin.
        recyclerView.pivotX = 0f
        recyclerView.pivotY = 0f
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = DiaryTimelineAdapter(context, DiaryMultiAdapter(4))
        adapter.compactMode = true
        // Only the expanded preview enables the footer override and the gray divider decoration.
        adapter.showFooterOverride = isExpanded
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            BottomSpacingDecoration(30.dpToPx())
        )
        if (isExpanded) {
            val divider = TimelineDividerDecoration().apply {
                showDivider = true
                dividerColor = theme.grayColor
            }
            recyclerView.addItemDecoration(divider)
        }
        container.addView(recyclerView)
        container.clipToOutline = true
        // Rounds the container's clip to a 22dp radius, read from the current density each time
        // the outline is computed.
        container.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val radius = 22f * view.resources.displayMetrics.density
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val w = container.width
                // Layout passes before the container has a width are ignored, and the listener
                // stays registered until one arrives.
                if (w <= 0) return
                // The listener removes itself on the first pass with a width, so scaling and
                // loading happen once.
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val cw = 500f
                // The preview is treated as 500px wide: a 300px container gives a horizontal scale
                // of 0.6, while the vertical scale is fixed at 0.60.
                val scale = w / cw
                recyclerView.scaleX = scale
                recyclerView.scaleY = 0.60f
                // Sample entries load on the main dispatcher inside the view lifecycle scope, so
                // the load is cancelled if the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { SampleEntriesLoader(adapter, this@ThemeStyleFragment, theme).load() }
                recyclerView.scrollToPosition(0)
            }
        })
    }

    /**
     * Both cards are assigned at the start of onViewCreated; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var standardCard: LinearLayout
    lateinit var axisCard: LinearLayout

    /**
     * Returns without change when the fragment has no context. Stroke widths are truncated to
     * whole pixels: at density 2.0 the 1.5dp border becomes 3px and the 2dp ring 4px.
     */
    private fun styleCard(card: LinearLayout, selected: Boolean, badgeId: Int, checkId: Int, radioId: Int) {
        val ctx = context ?: return
        val coral = ctx.getColor(R.color.primary_coral)
        val badge = card.findViewById<TextView>(badgeId)
        val check = card.findViewById<View>(checkId)
        val radio = card.findViewById<View>(radioId)
        val bg = GradientDrawable().apply {
            cornerRadius = 22f * resources.displayMetrics.density
        }
        if (selected) {
            val r = Color.red(coral)
            val g = Color.green(coral)
            val b = Color.blue(coral)
            // The selected fill uses the coral color at alpha 20 out of 255, a faint tint under
            // the full coral border.
            bg.setColor(Color.argb(20, r, g, b))
            bg.setStroke((1.5f * resources.displayMetrics.density).toInt(), coral)
            badge.setTextColor(coral)
            check.visibility = View.VISIBLE
            val ring = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke((2 * resources.displayMetrics.density).toInt(), coral)
            }
            // The radio's background is swapped for an oval coral ring while selected; deselecting
            // restores the drawable resource.
            radio.background = ring
        } else {
            bg.setColor(ctx.getColor(R.color.onboarding_card_bg))
            bg.setStroke((1.5f * resources.displayMetrics.density).toInt(), ctx.getColor(R.color.onboarding_card_border))
            badge.setTextColor(ctx.getColor(R.color.onboarding_tab_text_inactive))
            check.visibility = View.GONE
            radio.setBackgroundResource(R.drawable.onboarding_item_choose)
        }
        card.background = bg
    }

    /**
     * The two cards always receive opposite flags, so exactly one is drawn as selected.
     */
    private fun refreshCardStyles() {
        styleCard(standardCard, !axisSelected, R.id.option_badge1, R.id.option_check1, R.id.option_radio1)
        styleCard(axisCard, axisSelected, R.id.option_badge2, R.id.option_check2, R.id.option_radio2)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_theme_style, container, false)
    }

    override fun onDestroyView() {
        animators.forEach { it.cancel() }
        animators.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        standardCard = view.findViewById(R.id.option1_card)
        axisCard = view.findViewById(R.id.option2_card)
        val title = view.findViewById<TextView>(R.id.title)
        if (title != null) {
            title.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                29.6f.dpToPxFloat()
            )
        }

        val theme = ThemeManager.currentTheme
        // Both previews use the current theme; the first card gets the plain version and the
        // second the expanded one with footer and divider.
        setupThemePreview(view.findViewById(R.id.option1_theme), theme, false)
        setupThemePreview(view.findViewById(R.id.option2_theme), theme, true)

        standardCard.setOnClickListener { setAxisSelected(false) }
        axisCard.setOnClickListener { setAxisSelected(true) }
        // The choice is recorded before advancing.
        view.findViewById<View>(R.id.btn_continue).setOnClickListener {
            // The style choice is saved before binding is called, so it is stored even when no
            // binding is set.
            CustomHomeBg.setAxisStyleEnabled(axisSelected)
            binding?.invoke()
        }
        // Applies the default selection to the cards before the first layout.
        refreshCardStyles()

        // Staggered intro animation
        val rootView = this.view?.findViewById<LinearLayout>(R.id.onboardingRootView)
        if (rootView != null) {
            // The first layout pass removes the listener and starts the intro. Items at indices 0
            // to 3 begin at 0, 80, 160 and 240ms, each fading up and sliding home over 400ms.
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    listOf(
                        view.findViewById<View>(R.id.title),
                        standardCard,
                        axisCard,
                        view.findViewById<View>(R.id.btn_continue)
                    ).forEachIndexed { index, item ->
                        item.animate()
                            .alpha(1f)
                            .translationY(0f)
                            .setStartDelay(index * 80L)
                            .setDuration(400)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                }
            })
        }

        val elements = listOf(
            view.findViewById<View>(R.id.title),
            standardCard,
            axisCard,
            view.findViewById<View>(R.id.btn_continue)
        )
        // These start values are set after the listener is registered but before the first layout
        // pass runs, so the intro animates from transparent and 20px lower.
        elements.forEach { it.alpha = 0f }
        elements.forEach { it.translationY = 20f }
    }
}
