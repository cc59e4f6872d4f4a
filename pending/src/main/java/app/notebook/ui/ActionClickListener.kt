package app.notebook.ui

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import app.onboarding.EmojiPickerFragment
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.background.BgSelectPage
import app.databinding.BgPageBinding
import app.media.util.DialogHelper
import indicator.ComponentRegistrar2
import net.lucode.hackware.magicindicator.MagicIndicator
import ui.animation.SwitchAnimatorListener

/**
 * kind picks the handler: 0 for an editor option, 1 for a mood toggle, anything else for a
 * background page. target and payload are cast to match, and a wrong type throws
 * ClassCastException.
 */
internal class ActionClickListener(
    private val target: Any,
    private val position: Int,
    private val payload: Any,
    private val kind: Int,
) : View.OnClickListener {
    /**
     * Builds a kind 0 listener, with the editor as target and the option id as payload.
     */
    constructor(position: Int, editorView: NotebookEditorView, optionId: String) :
        this(editorView, position, optionId, 0)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val editorView = target as NotebookEditorView
                val optionId = payload as String
                // Position 0 sets the colorway and 2 sets the ink. Every other position sets the
                // coin colour.
                when (position) {
                    // Picking the current colorway again changes nothing, so earlier picks are not
                    // overwritten.
                    0 -> if (editorView.coverOptions.colorway != optionId) {
                        // Each colorway maps to a default ink and stitch colour. Unknown ids fall
                        // back to champagne and flax.
                        val (paper, interior) = when (optionId) {
                            "burgundy" -> "rose" to "ivory"
                            "cognac" -> "ivory" to "ivory"
                            "blush" -> "rose" to "rosePink"
                            "white" -> "champagne" to "ivory"
                            else -> "champagne" to "flax"
                        }
                        val currentOptions = editorView.coverOptions
                        // Ink and stitch colour follow the colorway only until the user picks
                        // them. The coin turns rose only for blush when no coin colour was picked.
                        editorView.coverOptions = currentOptions.copy(
                            colorway = optionId,
                            ink = if (editorView.inkSelected) currentOptions.ink else paper,
                            stitchColor = if (editorView.stitchSelected) currentOptions.stitchColor else interior,
                            coinColor = if (optionId == "blush" && !editorView.coinColorSelected) "rose" else editorView.coverOptions.coinColor,
                        )
                    }
                    2 -> {
                        // Marks the ink as chosen, so later colorway changes keep it.
                        editorView.inkSelected = true
                        editorView.coverOptions = editorView.coverOptions.copy(ink = optionId)
                    }
                    else -> {
                        editorView.coinColorSelected = true
                        editorView.coverOptions = editorView.coverOptions.copy(coinColor = optionId)
                    }
                }
                // Runs after every editor branch, including a colorway that did not change.
                editorView.runPendingActions()
            }
            1 -> {
                val fragment = target as EmojiPickerFragment
                // Each click toggles this mood in or out of the selection.
                if (fragment.selectedMoods.contains(position)) {
                    fragment.selectedMoods.remove(position)
                } else {
                    fragment.selectedMoods.add(position)
                }
                val itemView = payload as View
                val selected = fragment.selectedMoods.contains(position)
                val bgText = itemView.findViewById<TextView>(2131363932)
                val bgBorder = itemView.findViewById<View>(2131361815)
                val bgMain = itemView.findViewById<View>(2131362861)
                val color = fragment.requireContext().getColor(2131100644)
                val gradientDrawable = GradientDrawable()
                gradientDrawable.cornerRadius = fragment.getResources().getDimension(2131166145)
                // A selected item gets the colour at alpha 30/255 as fill and a stroke of density
                // × 1 px, truncated. At density 1.5 that stroke is 1px.
                if (selected) {
                    gradientDrawable.setColor(Color.argb(30, Color.red(color), Color.green(color), Color.blue(color)))
                    gradientDrawable.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), color)
                    bgText.setTextColor(color)
                    bgText.getPaint().isFakeBoldText = true
                    bgBorder.setAlpha(0f)
                } else {
                    gradientDrawable.setColor(fragment.requireContext().getColor(R.color.layoutText))
                    gradientDrawable.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), fragment.requireContext().getColor(R.color.layoutTextColor))
                    bgText.setTextColor(fragment.requireContext().getColor(R.color.normalText))
                    bgText.getPaint().isFakeBoldText = false
                    bgBorder.setAlpha(0f)
                }
                bgMain.setBackground(gradientDrawable)
                bgText.invalidate()
            }
            else -> {
                val bgSelectPage = target as BgSelectPage
                val submitList = bgSelectPage.getPageItems(position)
                if (submitList != null) {
                    val bgPageBinding = bgSelectPage.mViewBinding as BgPageBinding?
                    if (bgPageBinding != null) {
                        val simpleAdapter = DialogHelper.bindRecycler(bgPageBinding.recyclerView)
                        simpleAdapter.submitList(submitList)
                    }
                    val registrar = payload as ComponentRegistrar2
                    // Nothing happens when the clicked page is already current.
                    if (registrar.currentIndex != position) {
                        val valueAnimator = registrar.animator
                        // The scroll-state signal is sent only when no switch animation is
                        // running.
                        if (valueAnimator == null || !valueAnimator.isRunning) {
                            for (magicIndicator in registrar.indicators) {
                                // 2: the pager is settling on a page
                                (magicIndicator as MagicIndicator).navigator?.onPageScrollStateChanged(2)
                            }
                        }
                        for (magicIndicator2 in registrar.indicators) {
                            (magicIndicator2 as MagicIndicator).navigator?.onPageSelected(position)
                        }
                        // An interrupted animation continues from its current value. If 0→2 is at
                        // 1.4 and page 0 is clicked, the new run goes 1.4→0.
                        var floatValue = registrar.currentIndex.toFloat()
                        val valueAnimator2 = registrar.animator
                        if (valueAnimator2 != null) {
                            floatValue = valueAnimator2.animatedValue as Float
                            // The old animator is cancelled before it is replaced, so the two
                            // never run at once.
                            registrar.animator!!.cancel()
                            registrar.animator = null
                        }
                        val valueAnimator3 = ValueAnimator()
                        registrar.animator = valueAnimator3
                        valueAnimator3.setFloatValues(floatValue, position.toFloat())
                        valueAnimator3.addUpdateListener(registrar.updateListener)
                        valueAnimator3.addListener(registrar.animatorListener as SwitchAnimatorListener)
                        valueAnimator3.interpolator = registrar.interpolator
                        valueAnimator3.duration = registrar.duration
                        valueAnimator3.start()
                        // currentIndex is updated when the animation starts, so clicking the same
                        // page again mid-animation is ignored.
                        registrar.currentIndex = position
                    }
                }
            }
        }
    }
}
