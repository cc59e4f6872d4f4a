/*
 * A zero-argument callback whose kind selects a navigation step on NotebookHost. Kind 1 alone
 * returns a Boolean saying whether the screen is "shelf". Every other kind returns Unit.
 */
package app.notebook.ui

internal class ShelfCallback(private val owner: NotebookHost, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> if (owner.screen == "shelf") {
                owner.openEditor(null)
            }
            1 -> return owner.screen == "shelf"
            // Kinds 2 and 3 behave identically.
            2 -> if (owner.sorted) owner.showShelfScreen(true) else owner.config.leaveLibrary.invoke()
            3 -> if (owner.sorted) owner.showShelfScreen(true) else owner.config.leaveLibrary.invoke()
            4 -> owner.showShelfScreen(true)
            5 -> if (owner.sorted) {
                // paused is set before the launch, so further calls launch no second reorder until
                // paused is cleared.
                if (owner.sorted && !owner.paused) { owner.paused = true
                    owner.launchJob { NotebookReorderAction(owner).run() } }
            } else owner.openEditor(null)
            6 -> owner.onFinish?.invoke()
            // Kind 7 passes true, and any other unlisted kind passes false.
            7 -> owner.closeReaderScreen(true)
            else -> owner.closeReaderScreen(false)
        }
        return Unit
    }
}
