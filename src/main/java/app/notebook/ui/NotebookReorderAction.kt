/*
 * Takes the shown items' ids in order, fails through require on any duplicate, runs
 * NotebookIdsUpdateLambda with them and shows the shelf; paused is cleared on success and on
 * failure.
 */
package app.notebook.ui

public class NotebookReorderAction(private val viewModel: NotebookHost) {
    public suspend fun run() {
        try {
            var ids = viewModel.shownItems.map { it.id }
            require(ids.distinct().size == ids.size) { "duplicate-notebook-order" }
            app.notebook.NotebookIdsUpdateLambda(ids).run()
            viewModel.sorted = false
            viewModel.showShelfScreen(false)
        } catch (throwable: Throwable) {
            viewModel.paused = false
            throw throwable
        }
        viewModel.paused = false
    }
}
