/*
 * Holds a PDF string with its font and a dirty flag, initially false.
 */
package app.notebook.ui

import com.tom_roush.pdfbox.cos.COSString
import com.tom_roush.pdfbox.pdmodel.font.PDFont

class TextRun(val text: COSString, val font: PDFont) {
    var dirty: Boolean = false
}
