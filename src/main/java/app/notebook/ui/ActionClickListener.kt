/*
 * One click handler serves three screens, and kind picks the branch. Kind 0 changes a
 * NotebookEditorView's cover options. Kind 1 toggles a mood in an EmojiPickerFragment and restyles
 * the tapped item. Any other kind loads a BgSelectPage's items for a page into its list and
 * reports that page as selected. In each branch, target and payload are cast to the types that
 * branch expects, so a wrong pairing throws ClassCastException on click.
 */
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
import app.media.util.FileMoveUtils
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator

internal class ActionClickListener(
    private val target: Any,
    private val position: Int,
    private val payload: Any,
    private val kind: Int,
) : View.OnClickListener {
    /**
     * Puts the editor view in target and optionId in payload, and fixes kind at 0.
     */
    constructor(position: Int, editorView: NotebookEditorView, optionId: String) :
        this(editorView, position, optionId, 0)

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val editorView = target as NotebookEditorView
                val optionId = payload as String
                // Position chooses the cover property to set: 0 sets the colorway, 2 sets the ink,
                // and any other value, 1 included, sets the coin colour.
                when (position) {
                    // Choosing the current colorway again changes nothing, but runPendingActions
                    // below still runs.
                    0 -> if (editorView.coverOptions.colorway != optionId) {
                        // Each colorway brings a default ink and stitch colour. For example,
                        // "blush" gives ink "rose" and stitch "rosePink", and an unlisted id gives
                        // "champagne" and "flax".
                        val (paper, interior) = when (optionId) {
                            "burgundy" -> "rose" to "ivory"
                            "cognac" -> "ivory" to "ivory"
                            "blush" -> "rose" to "rosePink"
                            "white" -> "champagne" to "ivory"
                            else -> "champagne" to "flax"
                        }
                        val currentOptions = editorView.coverOptions
                        // Defaults replace only an ink or stitch colour the user hasn't picked, as
                        // shown by the selected flags. Coin colour becomes "rose" only for blush
                        // when it wasn't picked by hand; otherwise it is kept.
                        editorView.coverOptions = currentOptions.copy(
                            colorway = optionId,
                            ink = if (editorView.inkSelected) currentOptions.ink else paper,
                            stitchColor = if (editorView.stitchSelected) currentOptions.stitchColor else interior,
                            coinColor = if (optionId == "blush" && !editorView.coinColorSelected) "rose" else editorView.coverOptions.coinColor,
                        )
                    }
                    2 -> {
                        // Marks ink as picked by hand, so later colorway changes keep it.
                        editorView.inkSelected = true
                        editorView.coverOptions = editorView.coverOptions.copy(ink = optionId)
                    }
                    else -> {
                        editorView.coinColorSelected = true
                        editorView.coverOptions = editorView.coverOptions.copy(coinColor = optionId)
                    }
                }
                // Runs after every cover branch, including a repeated colorway.
                editorView.runPendingActions()
            }
            1 -> {
                val fragment = target as EmojiPickerFragment
                // selectedMoods works as a set of positions: a tap adds the position if it is
                // absent and removes it if it is present.
                if (fragment.selectedMoods.contains(position)) {
                    fragment.selectedMoods.remove(position)
                } else {
                    fragment.selectedMoods.add(position)
                }
                val itemView = payload as View
                // Read after the toggle, so the styling below shows the new state.
                val selected = fragment.selectedMoods.contains(position)
                val bgText = itemView.findViewById<TextView>(2131363932)
                val bgBorder = itemView.findViewById<View>(2131361815)
                val bgMain = itemView.findViewById<View>(2131362861)
                val color = fragment.requireContext().getColor(2131100644)
                // A new drawable is built on each click, so no background is shared between items.
                val gradientDrawable = GradientDrawable()
                gradientDrawable.cornerRadius = fragment.getResources().getDimension(2131166145)
                if (selected) {
                    // A selected item gets the accent colour at alpha 30 of 255 as its fill, plus
                    // a full accent stroke of density × 1 truncated; at density 2.75 that stroke
                    // is 2 px.
                    gradientDrawable.setColor(Color.argb(30, Color.red(color), Color.green(color), Color.blue(color)))
                    gradientDrawable.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), color)
                    bgText.setTextColor(color)
                    bgText.getPaint().isFakeBoldText = true
                    bgBorder.setAlpha(1f)
                } else {
                    gradientDrawable.setColor(fragment.requireContext().getColor(R.color.layoutText))
                    gradientDrawable.setStroke((fragment.requireContext().resources.displayMetrics.density * 1).toInt(), fragment.requireContext().getColor(R.color.layoutTextColor))
                    bgText.setTextColor(fragment.requireContext().getColor(R.color.normalText))
                    bgText.getPaint().isFakeBoldText = false
                    // Hides the border through alpha, so the item's layout doesn't change.
                    bgBorder.setAlpha(0f)
                }
                bgMain.setBackground(gradientDrawable)
                bgText.invalidate()
            }
            else -> {
                val bgSelectPage = target as BgSelectPage
                val submitList = bgSelectPage.getPageItems(position)
                // A null list leaves both the list and the page selection unchanged.
                if (submitList != null) {
                    // If the binding is null, the list isn't updated, but the page selection is
                    // still reported.
                    val bgPageBinding = bgSelectPage.mViewBinding as BgPageBinding?
                    if (bgPageBinding != null) {
                        val simpleAdapter = bgPageBinding.recyclerView.adapter as com.drake.brv.BindingAdapter
                        simpleAdapter.models = submitList
                    }
                    // FragmentContainerHelper.handlePageSelected, which the release build had inlined
                    // here (the inlined copy is in ActionClickListenerLibraryCopies.kt).
                    (payload as FragmentContainerHelper).handlePageSelected(position)
                }
            }
        }
    }
}
