/*
 * Holds one shared PDFBox font load level, set to MINIMUM when the class initializes.
 */
package app.pdf;

import com.tom_roush.pdfbox.android.PDFBoxConfig;

public abstract class PdfFontConfig {

    public static final PDFBoxConfig.FontLoadLevel fontLoadLevel;

    static {
        fontLoadLevel = PDFBoxConfig.FontLoadLevel.MINIMUM;
    }
}
