/*
 * Loads every stored mood and tag on the IO dispatcher and copies them into the activity's view
 * model. It then rebuilds the mappings, ends any edit and redraws the mood or tag step. If a path
 * was given and ErrorReporter's shouldBypassInit is true, it goes on to start the import.
 */
package com.lp.diary.time.lock.feature.backup

import app.feature.AppBridge
import app.util6.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExistingMoodsAndTagsLoader(
    private val activity: ThirdPartyImportFlowActivity,
    private val path: String?,
) {
    suspend fun run() {
        try {
            val data = withContext(Dispatchers.IO) {
                val database = AppBridge.getDatabase()
                val moods = database.moodDataAccess().loadAllMoods()
                val tags = database.entryDao().getAll()
                Pair(moods, tags)
            }

            val mViewModel = activity.viewModel
            // Clearing before adding replaces the list contents, so repeated runs don't duplicate
            // entries.
            mViewModel.existingMoods.clear()
            mViewModel.existingMoods.addAll(data.first)
            mViewModel.existingTags.clear()
            mViewModel.existingTags.addAll(data.second)

            activity.refreshMappings()

            val mState = activity.viewModel
            mState.isEditing = false
            mState.editingItem = null

            val currentStep = activity.viewModel.step
            when (currentStep) {
                ThirdPartyImportFlowActivity.Step.MOOD -> activity.showMoodStep()
                ThirdPartyImportFlowActivity.Step.TAG -> activity.showTagStep()
                else -> {}
            }

            if (path != null) {
                if (ErrorReporter.getInstance().shouldBypassInit()) {
                    activity.startImport(path)
                }
            }
        } finally {
            // The finally block resets the loading flag even when loading throws.
            activity.isLoading = false
        }
    }
}
