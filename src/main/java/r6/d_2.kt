package r6

import app.tips.TipsListener
import app.tips.TipsTarget

/**
 * The tips listener under its machine-made names: [a] = shown, [b] = target tapped,
 * [c] = dismissed.
 */
interface d_2 : TipsListener {
    fun a(lastTarget: j_2)

    fun b()

    fun c(lastTarget: j_2)

    override fun onTargetShown(lastTarget: TipsTarget) = a(lastTarget)

    override fun onTipsClicked() = b()

    override fun onTargetDismissed(lastTarget: TipsTarget) = c(lastTarget)
}
