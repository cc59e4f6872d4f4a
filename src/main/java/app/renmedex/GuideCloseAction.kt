package app.renmedex

/**
 * Runs when the background-run guide closes, with the button chosen (0 primary, 1 secondary, null
 * when the dialog was cancelled). Built by RenmeDexGuide.showGuideIfNeeded as kind 22: the primary
 * button opens the system's background settings; in every case the guide's busy state is cleared
 * and the flow that asked for the guide ([onContinue]) goes on.
 */
class GuideCloseAction(
    private val guide: RenmeDexGuide,
    private val kind: Int,
    private val onContinue: () -> Unit,
) : (Any?) -> Any? {
    override fun invoke(choice: Any?): Any? {
        when (kind) {
            22 -> {
                if (choice == 0) guide.openBackgroundSettings()
                guide.clearState()
                onContinue()
            }
            else -> error("GuideCloseAction: unknown kind $kind")
        }
        return Unit
    }
}
