/*
 * Runs one step of the update sheet's show or remove sequence, chosen by the step number given at
 * construction. Step 0 fits the notes area to the screen, makes the sheet visible and posts step
 * 2. Step 2 slides the sheet up, fades in the scrim and queues the final step as the slide's end
 * action; that final step moves focus to the sheet and announces it. Step 1 detaches the sheet
 * from its parent and calls onDismiss. Steps 0 and 2 return early once the sheet is dismissing.
 */
package app.update.notes

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import com.tencent.mm.opensdk.modelbiz.a_2

class SheetStepRunnable(
    private val owner: UpdateNotesSheet,
    private val step: Int,
) : Runnable {
    override fun run() {
        when (step) {
            // Sizes the notes area to fit the available height, then reveals the sheet.
            0 -> owner.run {
                if (width == 0 || height == 0 || dismissing) return
                val minContentWidth = a_2.b(48, width)
                val contentWidth = scrollView.width.takeIf { it >= minContentWidth } ?: minContentWidth
                notesText.measure(
                    View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                )
                // The notes area still has the height from its layout params here, so this
                // difference is the handle, labels, button, margins and padding.
                val nonScrollHeight = sheet.height - scrollView.height
                val maxSheetHeight = a_2.b(64, height - topInset).coerceAtLeast(1)
                val maxScrollHeight = (maxSheetHeight - nonScrollHeight).coerceAtLeast(1)
                // For example, notes measuring 900px against a 600px limit give 600 and turn the
                // scrollbar on below, while notes measuring 300px give 300 and no scrollbar. The
                // floor of 1 keeps empty notes from producing a zero height.
                val targetScrollHeight = notesText.measuredHeight.coerceAtMost(maxScrollHeight).coerceAtLeast(1)
                scrollView.layoutParams = (scrollView.layoutParams as LinearLayout.LayoutParams).apply {
                    height = targetScrollHeight
                }
                scrollView.isVerticalScrollBarEnabled = notesText.measuredHeight > targetScrollHeight
                sheet.visibility = View.VISIBLE
                // Posted so that the slide-in reads sheet.height only after the new notes height
                // has been laid out.
                sheet.post(SheetStepRunnable(owner, 2))
            }
            1 -> {
                (owner.parent as? ViewGroup)?.removeView(owner)
                owner.onDismiss()
            }
            2 -> owner.run {
                if (shown || dismissing) return
                shown = true
                // The sheet starts one full sheet height below its resting place, so the animation
                // slides it in from off screen.
                sheet.translationY = sheet.height.toFloat()
                if (!ValueAnimator.areAnimatorsEnabled()) {
                    scrim.alpha = 1f
                    sheet.translationY = 0f
                    sheet.requestFocus()
                    sheet.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                } else {
                    scrim.animate()
                        .alpha(1f)
                        .setDuration(240L)
                        .setInterpolator(enterInterpolator)
                        .start()
                    sheet.animate()
                        .translationY(0f)
                        .setDuration(280L)
                        .setInterpolator(enterInterpolator)
                        .withEndAction(SheetStepRunnable(owner, 3))
                        .start()
                }
            }
            else -> owner.sheet.run {
                requestFocus()
                sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            }
        }
    }
}
