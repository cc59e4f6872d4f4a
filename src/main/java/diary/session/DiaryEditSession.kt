/*
 * Bundles an optional editor view model with edit and template-edit flags.
 */
package diary.session

import app.ad.DiaryEditorViewModel

data class DiaryEditSession(
    val model: DiaryEditorViewModel?,
    val isEdit: Boolean,
    val isTemplateEdit: Boolean
)
