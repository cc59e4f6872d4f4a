package app.onboarding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DispatchTask
import app.launch.LaunchActivityAction
import app.ui.clicks.ClickDispatcher
import com.lp.diary.time.lock.R
import app.util5.AppUtils.Companion.dpToPxFloat

/**
 * Onboarding screen with a two-column grid of options, a start button and an entry animation.
 */
class OnboardingFragment : Fragment() {

    var binding: LaunchActivityAction? = null

    val emojiOptions = listOf(
        RoleOption("📝", R.string.onboarding_emoji_notes),
        RoleOption("💡", R.string.onboarding_emoji_ideas),
        RoleOption("❤️", R.string.onboarding_emoji_gratitude),
        RoleOption("📅", R.string.onboarding_emoji_planning),
        RoleOption("🙏", R.string.onboarding_emoji_prayer),
        RoleOption("✈️", R.string.onboarding_emoji_travel),
        RoleOption("✨", R.string.onboarding_emoji_magic),
    )

    internal val selectedItems = mutableSetOf<Int>()

    /** Running animators, cancelled in onDestroyView */
    private val animators = mutableListOf<Animator>()

    /** Start looping TranslationX/Y animation on a single view */
    fun startFloatingAnimation(
        target: View?,
        distX: Float,
        distY: Float,
        durationMs: Long
    ) {
        if (target == null) return
        val anim = ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, distX),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, distY),
        )
        anim.duration = durationMs
        anim.repeatMode = ValueAnimator.REVERSE
        anim.repeatCount = ValueAnimator.INFINITE
        anim.start()
        // Kept so onDestroyView can stop it, since an INFINITE repeat never ends on its own.
        animators.add(anim)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    override fun onDestroyView() {
        // Stop all running animations
        animators.forEach { it.cancel() }
        // Cleared so a recreated view starts with an empty list and never cancels stale animators.
        animators.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvPlanOptions = view.findViewById<RecyclerView>(R.id.rvPlanOptions)

        // Layout manager
        rvPlanOptions.layoutManager = GridLayoutManager(requireContext(), 2)

        // Item decoration: 10dp total horizontal gap (5dp each side)
        rvPlanOptions.addItemDecoration(GridSpacingDecoration(this))

        // Dynamic text size from the width left for the title inside each card
        val dm = resources.displayMetrics
        val density = requireContext().resources.displayMetrics.density
        val horizontalPadding = (32 * density).toInt()
        val gridSpacing = (5 * density).toInt()

        // With a 1080px screen at density 3.0: 1080 - 96*2 - 15 = 873px, so itemWidth = 436.5px.
        val availableWidth = dm.widthPixels - horizontalPadding * 2 - gridSpacing
        val itemWidth = availableWidth / 2f

        // Space taken by the other parts of a card
        val cardInsetPx = (16 * density).toInt() + (8 * density).toInt()
        // Room for the icon: 14sp plus 12dp of spacing. At density 3.0 with font scale 1 this is
        // 42 + 36 = 78px.
        val iconSpacePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, dm) + (12 * density).toInt()
        val cardPaddingPx = (4 * density).toInt() + (4 * density).toInt() // start + end

        // Width left for the title text. If it is zero or less, the size stays at 12.
        val fixedWidth = itemWidth - cardInsetPx - iconSpacePx - cardPaddingPx
        // Default text size = 12, scaled to the widest title when there is room
        var coercedSize = 12f
        if (fixedWidth > 0f) {
            val baseTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, dm)
            // Measure every title at 12sp and take the widest
            val textPaint = Paint().apply { textSize = baseTextSizePx }
            val maxTextWidth = emojiOptions.maxOfOrNull { textPaint.measureText(getString(it.titleRes)) }
            // Size scales with width, so this is the size at which the widest title, measured at
            // 12sp, fills fixedWidth. It is then clamped to 9..15. With fixedWidth 300 and widest
            // 400 this gives 9. With no titles it divides by 1.
            coercedSize = (fixedWidth * 12f / (maxTextWidth ?: 1f)).coerceIn(9f, 15f)
        }

        // Adapter
        rvPlanOptions.adapter = PlanAdapter(this, coercedSize)

        // Start button: click handling and setup posted to run after layout
        val btnStart = view.findViewById<View>(R.id.btnStart)
        // post queues the task on the button's handler, so it runs after onViewCreated returns.
        btnStart.setOnClickListener(ClickDispatcher(12, this))
        btnStart.post(
            DispatchTask(view, btnStart, this, rvPlanOptions, 2)
        )

        // Title/subtitle text sizes
        view.findViewById<TextView>(R.id.tvTitle)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, 29.6f.dpToPxFloat())
        // These sizes are set in px, so they ignore the user's font scale setting.
        view.findViewById<TextView>(R.id.tvSubtitle)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.4f.dpToPxFloat())

        // Initial state: all elements invisible and shifted down
        listOf<View>(
            view.findViewById<View>(R.id.tvTitle),
            view.findViewById<View>(R.id.tvSubtitle),
            rvPlanOptions,
            view.findViewById<View>(R.id.btnStart)
        ).forEach { el ->
            el.alpha = 0f
            // The offset is 25 pixels, not dp, so it shifts less on denser screens.
            el.translationY = 25f
        }
    }
}
