package app.calveno

import app.text.state.EditorStateModel
import richeditor.view.RichEditorHost
import ui.base.BaseViewInitData

/**
 * What a to-do list block (CalveNoListLayoutView) is built from: the editor's state, the editor
 * that holds the block, and the width its rows may take. EditorLayoutListener replaces it with a
 * copy when the width changes.
 */
data class ItemGroup(
    val stateModel: EditorStateModel,
    val supporter: RichEditorHost,
    val pannelWidth: Int,
) : BaseViewInitData
