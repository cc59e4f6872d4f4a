/*
 * Receives activity results for the third-party import flow, with the branch chosen by kind. Kind
 * 0 takes a picked file Uri and either reports cancellation or starts analysis in the view model.
 * Any other kind reads a mood returned by another screen for the pending mood source and stores it
 * as a MoodDraftCreate mapping. It reuses another source's draft when normalized names match, then
 * re-renders the moods.
 */
package com.lp.diary.time.lock.feature.backup

import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportAnalysisStage
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.ThirdPartyImportAnalysisProgress
import app.backup.thirdparty.ThirdPartyMoodDraft
import kotlinx.coroutines.launch

class ThirdPartyImportResultHandler(
    val activity: ThirdPartyImportFlowActivity,
    val kind: Int,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                val uri = result as Uri?
                if (uri == null) {
                    activity.onFilePickCancelled()
                } else {
                    // A file picked while one is still being copied or read is ignored: the
                    // state switches to running before the job launches.
                    activity.viewModel.startAnalysis(uri)
                }
            }
            else -> {
                val activityResult = result as ActivityResult
                val sourceKey = activity.viewModel.pendingMoodSourceKey
                // Cleared before the result is checked, so a cancelled or incomplete result also
                // drops the pending source.
                activity.viewModel.pendingMoodSourceKey = null
                // -1 is Activity.RESULT_OK; any other code, or no pending source, leaves the
                // mappings unchanged.
                if (activityResult.resultCode == -1 && sourceKey != null) {
                    val data = activityResult.data
                    if (data != null) {
                        val name = data.getStringExtra("extra_mood_name") ?: ""
                        val icon = data.getStringExtra("extra_mood_icon") ?: ""
                        val color = data.getStringExtra("extra_mood_color") ?: ""
                        // Missing extras default to an empty string, so a result lacking any of
                        // name, icon or colour is ignored.
                        if (!name.isBlank() && !icon.isBlank() && !color.isBlank()) {
                            // The score falls back to 0.0 when the extra is absent.
                            val draft = ThirdPartyMoodDraft(
                                name,
                                data.getFloatExtra("extra_mood_score", 0.0f),
                                icon,
                                color
                            )
                            // Reuse a mood already created for another source when the names match
                            val otherMoods = activity.viewModel.moodMappings
                                .filterKeys { it != sourceKey }
                                .values
                                .filterIsInstance<MoodDraftCreate>()
                                .map { it.draft }
                            // The first draft whose normalized name equals the new one wins, so
                            // two sources naming the same mood share one created draft.
                            val matched = otherMoods.firstOrNull {
                                ThirdPartyImportFlowActivity.normalizeMoodName(it.name) ==
                                    ThirdPartyImportFlowActivity.normalizeMoodName(draft.name)
                            }
                            // Replaces any earlier mapping for this source.
                            activity.viewModel.moodMappings[sourceKey] = MoodDraftCreate(matched ?: draft)
                            activity.renderMoodMappings()
                        }
                    }
                }
            }
        }
    }
}
