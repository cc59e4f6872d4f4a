package app.notebook.ui

import notebook.CoverStyle

data class CoverConfiguration(
  val cover: CoverStyle,
  val paperColor: String,
  val resolvedYear: Int,
) {
  /**
   * Prints "Configuration", not "CoverConfiguration", as the type name.
   */
  override fun toString(): String =
    "Configuration(cover=$cover, paperColor=$paperColor, resolvedYear=$resolvedYear)"
}
