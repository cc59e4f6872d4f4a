/*
 * Chooses how the editor is filled once loading ends. A new diary, or any case the other branches
 * do not cover, is filled from the passed media list. When a template is given and saving is
 * enabled, or the editor is read-only, the template's diary and rich content are saved instead.
 * Every branch then marks the data restored, starts the scoped launcher, runs the resume callback
 * and stamps the path live data with the current time.
 */
package app.diary.sync

import android.support.v4.media.session.a_2
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.database.table.TemplateJson

internal suspend fun DiaryDraftSaver.applyTemplate(data: ArrayList<MediaResource>, templateForm: TemplateJson?, noteBook: String?, onResume: EditorLambda) {
    if (isNewDiary()) {
        isLoading = false
        fillEditorText(data)
    } else if (templateForm != null && isSaveEnabled()) {
        isLoading = false
        saveDiary(templateForm.diary, templateForm.richContent)
        templateForm.diary.bgId.let { bgId ->
            a_2.i(bgId)?.let { bg ->
                viewModel.contentObserver.value = bg
            }
        }
    } else if (templateForm != null && isReadOnly()) {
        // Unlike the save-enabled branch, isLoading is left unchanged here.
        saveDiary(templateForm.diary, templateForm.richContent)
        editor.requireLastEdit().moveCursorToEnd()
        templateForm.diary.bgId.let { bgId ->
            a_2.i(bgId)?.let { bg ->
                viewModel.contentObserver.value = bg
            }
        }
    } else {
        fillEditorText(data)
        // Only a usable notebook name is carried over
        noteBook
            ?.takeIf { !it.isBlank() && !it.contains('_') }
            ?.let {
                viewModel.saveTracker.noteBook = it
            }
    }

    isDataRestored = true

    // The third argument is true only for a diary that is neither new nor save-enabled.
    viewModel.scopedLauncher.launch(resolveDraftUuid(), isLoading, !isSaveEnabled() && !isNewDiary(), activity as AppCompatActivity)
    onResume.invoke()

    viewModel.pathLiveData.value = System.currentTimeMillis()
}
