package com.lp.diary.time.lock.feature.backup

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.TagDraftExisting
import app.backup.thirdparty.ThirdPartyImportResult
import app.backup.thirdparty.ThirdPartyTagDraft
import app.backup.thirdparty.UnmappedTarget
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * The two lower rows of the mood sheet for [source] (ImportFlowHandler kind 1): kind 0 makes a
 * new mood for it on the mood editor, kind 1 imports the entries without this mood.
 */
class MoodOptionClickListener(
    private val dialog: BottomSheetDialog,
    private val activity: ThirdPartyImportFlowActivity,
    private val source: String,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        when (kind) {
            0 -> activity.showNoMoodOptions(source)
            else -> {
                activity.viewModel().moodMappings[source] = UnmappedTarget
                activity.renderMoodMappings()
            }
        }
    }
}

/** Closes the sheet; kind 0 is the sheet's cancel button. */
class DialogCloseClickListener(
    private val dialog: BottomSheetDialog,
    @Suppress("unused") private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

/**
 * One choice for the source tag [source] in the tag step: kind 0 imports it as a new tag under a
 * name the user enters, kind 1 maps it onto an existing tag, kind 2 leaves it as it is (the
 * existing tag of that name, or a new one).
 */
class TagOptionAction(
    private val activity: ThirdPartyImportFlowActivity,
    private val source: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.viewModel()
        when (kind) {
            0 -> {
                val input = EditText(activity).apply {
                    setSingleLine(true)
                    setText(source.trim())
                    setSelection(text.length)
                }
                MaterialAlertDialogBuilder(activity)
                    .setTitle(source)
                    .setView(input)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val name = input.text.toString().trim()
                        if (!ThirdPartyImportFlowActivity.isValidTagName(name) || activity.isDuplicateTag(name)) {
                            activity.showMessage(com.lp.diary.time.lock.R.string.tag_import_name_invalid)
                        } else {
                            viewModel.tagMappings[source] = TagDraftCreate(ThirdPartyTagDraft(name))
                            activity.renderTagMappings()
                        }
                    }
                    .show()
            }
            1 -> {
                val tags = ArrayList(viewModel.existingTags)
                if (tags.isEmpty()) return
                MaterialAlertDialogBuilder(activity)
                    .setTitle(source)
                    .setItems(tags.map { it.name }.toTypedArray()) { _, which ->
                        val tag = tags[which]
                        viewModel.tagMappings[source] = TagDraftExisting(tag.uuid, tag.name)
                        activity.renderTagMappings()
                    }
                    .show()
            }
            else -> {
                viewModel.tagMappings.remove(source)
                activity.renderTagMappings()
            }
        }
    }
}

/**
 * Buttons of the flow's alert dialogs: kind 0 (target: the activity) closes the failed-analysis
 * message and goes back to picking a file; kind 1 (target: the actions of a list) runs the action
 * at the tapped position.
 */
class ImportDialogClickListener(
    private val kind: Int,
    private val target: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                dialog?.dismiss()
                (target as ThirdPartyImportFlowActivity).onFilePickCancelled()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val actions = target as List<() -> Unit>
                actions.getOrNull(which)?.invoke()
            }
        }
    }
}

/**
 * The entries were saved but their files are published later: confirming tries the publication
 * again and shows the held [result] once it went through (ThirdPartyImportAvailabilityLoader).
 */
class CommitConfirmClickListener(
    private val activity: ThirdPartyImportFlowActivity,
    private val result: ThirdPartyImportResult,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.lifecycleScope.launch {
            ThirdPartyImportAvailabilityLoader(activity.viewModel(), result).load()
        }
    }
}
