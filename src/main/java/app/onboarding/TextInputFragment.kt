/*
 * Asks for a short text on an onboarding page. Pressing the keyboard's done action or the continue
 * button saves the trimmed input in the background and then calls binding to move on, without
 * waiting for the save. Title, subtitle and label get pixel sizes converted from dp, and the main
 * elements start hidden and lowered as an intro animation's start state. Float animators are
 * tracked so onDestroyView can cancel them.
 */
package app.onboarding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.diary.util.saveEntryIcon
import app.icons.loadHeadIcons
import app.launch.LaunchActivityAction
import com.lp.diary.time.lock.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util5.AppUtils.Companion.dpToPxFloat

class TextInputFragment : Fragment() {

    var binding: LaunchActivityAction? = null
    private val animators = mutableListOf<Animator>()

    /**
     * The view swings between zero offset and (xRange, yRange) forever; the delay argument sets
     * the length of each leg, and a null view starts nothing.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_input, container, false)
    }

    /**
     * Cancelling stops the infinite repeats before the views they animate are released.
     */
    override fun onDestroyView() {
        animators.forEach { it.cancel() }
        animators.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val inputField = view.findViewById<EditText>(R.id.input_field)
        val btnDone = view.findViewById<View>(R.id.btn_continue)

        // Only the done action is consumed (true); any other editor action returns false, so the
        // default handling still applies.
        inputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveInput(inputField.text.toString())
                // With no binding set, the input is still saved but the page does not advance.
                binding?.invoke()
                true
            } else {
                false
            }
        }

        // The button follows the same save-then-advance path as the keyboard's done action.
        btnDone.setOnClickListener {
            saveInput(inputField.text.toString())
            binding?.invoke()
        }

        // Text sizes in dp
        val titleView = view.findViewById<TextView>(R.id.title)
        // Sizes are given in pixels converted from dp, so the system font scale does not change
        // them; views missing from the layout are skipped.
        if (titleView != null) {
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                36.5f.dpToPxFloat()
            )
        }

        val subtitleView = view.findViewById<TextView>(R.id.subtitle)
        if (subtitleView != null) {
            subtitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                10.4f.dpToPxFloat()
            )
        }

        val labelView = view.findViewById<TextView>(R.id.input_label)
        if (labelView != null) {
            labelView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                10.4f.dpToPxFloat()
            )
        }

        // Initial state for the intro animation
        val elements = listOf(
            view.findViewById<View>(R.id.title),
            view.findViewById<View>(R.id.subtitle),
            view.findViewById<View>(R.id.input_container),
            view.findViewById<View>(R.id.input_label),
            btnDone
        )
        // Title, subtitle, input container, label and button all start invisible and 25px lower.
        elements.forEach { it.alpha = 0f }
        elements.forEach { it.translationY = 25f }

    }

    /**
     * Surrounding whitespace is removed first, and blank or whitespace-only input saves nothing.
     */
    fun saveInput(text: String) {

        val text_ = text.trim()

        if (text_.isNotEmpty()) {

            // The job runs on the IO dispatcher inside the view lifecycle scope, so destroying the
            // view cancels it. The caller advances right after the launch, not after the save.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

                // The first element returned by loadHeadIcons is stored together with the trimmed
                // text.
                val entry = loadHeadIcons().first()

                saveEntryIcon(entry, text_)

            }

        }
    }


}
