package notebook

/**
 * Display title for one notebook summary.
 *
 * @property text The notebook title, or blank for an untitled notebook.
 * @property fallbackKey The fallback key for the title.
 */
data class ContentsTitle(
  val text: String = "",
  val fallbackKey: String = "contentsUntitled",
) {
  /**
   * The string shows both the text and the fallback key, including a blank text.
   */
  override fun toString(): String = "NotebookContentsTitle(text=$text, fallbackKey=$fallbackKey)"
}
