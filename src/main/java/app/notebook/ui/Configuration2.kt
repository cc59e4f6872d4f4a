package app.notebook.ui

import notebook.CoverStyle

data class Configuration2(
  val cover: CoverStyle,
  val paperColor: String,
  val resolvedYear: Int,
) {
  /**
   * Prints "Configuration", not "Configuration2", as the type name.
   */
  override fun toString(): String =
    "Configuration(cover=$cover, paperColor=$paperColor, resolvedYear=$resolvedYear)"
}
