package app.notebook.ui

class TextRun(val text: PdfStringObject, val font: PdfFont) {
    /**
     * Every new run starts with dirty set to false.
     */
    var dirty: Boolean = false
}
