/*
 * Pairs a PDF font with a character code and optional text.
 */
package app.notebook.ui

import com.tom_roush.pdfbox.pdmodel.font.PDFont

data class Glyph(val font: PDFont, val code: Int, val text: String?)
