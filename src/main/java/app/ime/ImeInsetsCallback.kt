/*
 * Forwards window-insets delivery and IME inset animations to an ImeController.
 * onApplyWindowInsets stores the root view and the latest insets, reports status and navigation
 * bar sizes, and reports the IME height only while no IME animation runs. onPrepare sets the
 * shared animating flag for an IME animation. While the flag is set, onProgress streams per-frame
 * heights. onEnd clears the flag and replays the stored insets, so the settled IME height arrives
 * through the normal path again.
 */
package app.ime

import android.view.View
import androidx.core.view.WindowInsetsAnimationCompat.Callback as InsetsAnimationCallback
import androidx.core.graphics.Insets as Insets2
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat as RestoreFiles
import androidx.core.view.WindowInsetsAnimationCompat as RevealAnimationState
import androidx.core.view.OnApplyWindowInsetsListener as ViewListener

/**
 * Callback which will be invoked for all insets changes and animation events, and forwards these
 * events to the given [ImeController].
 */
internal class ImeInsetsCallback(val controller: ImeController) :
        InsetsAnimationCallback(0),
        ViewListener {

    var rootView: View? = null
    /**
     * Kept so that onEnd can replay the last insets once the animation finishes.
     */
    var lastInsets: RestoreFiles? = null
    /**
     * True from an IME onPrepare until the matching onEnd. While it is true, onApplyWindowInsets
     * skips onImeInsets, and the animation frames supply the IME value instead.
     */
    var animating = false

    override fun onPrepare(animation: RevealAnimationState) {
        // Reacts only to animations whose type mask includes the bit that is read as imeInsets
        // below.
        if ((animation.typeMask and 8) != 0) {
            animating = true
            controller.onImeAnimationStart()
        }
    }

    override fun onProgress(
        insets: RestoreFiles,
        runningAnimations: MutableList<RevealAnimationState>
    ): RestoreFiles {
        if (animating) {
            val typeInsets = insets
            val imeInsets = typeInsets.getInsets(8)
            val systemBars = typeInsets.getInsets(7)

            // Calculate IME insets minus system bars, clamped to zero

            val imeMinusSystem = Insets2
                    .of(
                            imeInsets.left - systemBars.left,
                            imeInsets.top - systemBars.top,
                            imeInsets.right - systemBars.right,
                            imeInsets.bottom - systemBars.bottom
                    )
            // Worked example: an IME bottom of 300 against a system-bar bottom of 48 gives 252. A
            // closed IME (0) against 48 gives -48, which becomes 0.
            val imePlusSystem = Insets2
                    .of(
                            maxOf(imeMinusSystem.left, 0),
                            maxOf(imeMinusSystem.top, 0),
                            maxOf(imeMinusSystem.right, 0),
                            maxOf(imeMinusSystem.bottom, 0)
                    )

            val navigationBars = typeInsets.getInsets(2)
            controller.onImeAnimationProgress(
                    imePlusSystem.bottom,
                    navigationBars.bottom,
                    imeInsets.bottom
            )
        }
        return insets
    }

    override fun onEnd(animation: RevealAnimationState) {
        // The flag must also be set, so an IME end with no matching onPrepare is ignored.
        if (animating && (animation.typeMask and 8) != 0) {
            animating = false

            controller.onImeAnimationEnd()

            // Pass the last received insets to the root view again
            if (lastInsets != null) {
                // Replaying the insets calls onApplyWindowInsets again with animating now false,
                // so the controller receives the final IME height through onImeInsets. rootView is
                // assigned in the same call as lastInsets.
                ViewCompat.dispatchApplyWindowInsets(
                        rootView!!,
                        lastInsets!!
                )
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: RestoreFiles): RestoreFiles {
        rootView = v
        lastInsets = insets

        val typeInsets = insets

        val statusBarTop = typeInsets.getInsets(1).top
        val navigationBarBottom = typeInsets.getInsets(2).bottom
        controller.onSystemBarInsets(statusBarTop, navigationBarBottom)

        if (!animating) {
            controller.onImeInsets(typeInsets.getInsets(8).bottom, navigationBarBottom)

        }
        // Returning CONSUMED stops these insets from reaching the view's children.
        return RestoreFiles.CONSUMED
    }
}
