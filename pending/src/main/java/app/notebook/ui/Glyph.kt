package app.notebook.ui

/**
 * As a data class, equality and hashing compare font, code and text together.
 */
data class Glyph(val font: PdfFont, val code: Int, val text: String?)
