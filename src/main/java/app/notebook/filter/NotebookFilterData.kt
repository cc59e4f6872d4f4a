package app.notebook.filter

/**
 * The data of a notebook rule (RuleItem type 6): the notebook's id and name, or, with unfiled,
 * the entries that are in no notebook (id "notebook-filter-unfiled").
 */
data class NotebookFilterData(
    val notebookId: String,
    val notebookName: String,
    val unfiled: Boolean,
)
