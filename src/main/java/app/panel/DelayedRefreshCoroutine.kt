package app.panel

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Started when a recording is being added to the entry (MultiTypeHandler.onSoundRecordResult):
 * after 500 ms the view model's media progress dialog is shown over [activity], unless the import
 * finished (and cleared the flag) by then, so quick imports show no dialog.
 */
class DelayedRefreshCoroutine(
    private val panel: RichTextPanel,
    private val activity: AppCompatActivity,
    @Suppress("unused") private val extra: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        val viewModel = panel.viewModel
        if (viewModel.needShowMediaProgress && !activity.isFinishing && !activity.isDestroyed) {
            viewModel.showProgressDialog(activity)
        }
    }
}
