package app.panel

import androidx.appcompat.app.AppCompatActivity

suspend fun refreshPanelAfterDelay(
    panel: RichTextPanel,
    activity: AppCompatActivity
) {
    // The progress dialog appears 500 ms after the call, not at once.
    kotlinx.coroutines.delay(500L)
    panel.viewModel.showProgressDialog(activity)
}
