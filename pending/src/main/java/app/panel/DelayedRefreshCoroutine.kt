package app.panel

import androidx.appcompat.app.AppCompatActivity
import coroutines.CoroutineLauncher

suspend fun refreshPanelAfterDelay(
    panel: RichTextPanel,
    activity: AppCompatActivity
) {
    // The progress dialog appears 500 ms after the call, not at once.
    CoroutineLauncher.delay(500L)
    panel.viewModel.showProgressDialog(activity)
}
