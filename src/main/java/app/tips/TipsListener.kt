package app.tips

/**
 * Events of a tips sequence: a tip was shown, the highlighted target was tapped, a tip was
 * dismissed.
 */
interface TipsListener {
    fun onTargetShown(lastTarget: TipsTarget)

    fun onTipsClicked()

    fun onTargetDismissed(lastTarget: TipsTarget)
}
