package dialogs

import android.view.View
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.MoodDraftExisting
import app.backup.thirdparty.ThirdPartyMoodDraft
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity

/**
 * The top row of the mood sheet for [source] (kind 2): lists the existing moods and the new moods
 * already drafted in this import ([drafts]); the chosen one becomes the target of [source].
 */
class DialogActionClickListener(
    private val dialog: BottomSheetDialog,
    private val activity: ThirdPartyImportFlowActivity,
    private val source: String,
    private val drafts: List<ThirdPartyMoodDraft>,
    @Suppress("unused") private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        val viewModel = activity.viewModel()
        val existing = ArrayList(viewModel.existingMoods)
        val names = existing.map { it.nameOverride ?: it.name } + drafts.map { it.name }
        if (names.isEmpty()) {
            activity.showNoMoodOptions(source)
            return
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(source)
            .setItems(names.toTypedArray()) { _, which ->
                viewModel.moodMappings[source] = if (which < existing.size) {
                    MoodDraftExisting(existing[which].uuid, names[which])
                } else {
                    MoodDraftCreate(drafts[which - existing.size])
                }
                activity.renderMoodMappings()
            }
            .show()
    }
}
