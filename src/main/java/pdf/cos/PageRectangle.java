/*
 * Holds a rectangle as a four-entry COSArray in the order lower-left x, lower-left y, upper-right
 * x, upper-right y. toCosBase returns that array itself. Each constructor fills it with COSFloat
 * values: from a width and height at the origin, from a fontbox BoundingBox, or from an existing
 * array of any corner order.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSNumber;

import java.util.Arrays;

public final class PageRectangle implements CosConvertible {
    public final COSArray coordinates;

    /**
     * A 612 by 792 rectangle, stored as [0, 0, 612, 792].
     */
    public static final PageRectangle LETTER = new PageRectangle(612.0F, 792.0F, 0);

    // Further page sizes; they are built but not kept.
    static {
        new PageRectangle(612.0F, 1008.0F, 0);
        new PageRectangle(2383.937F, 3370.3938F, 0);
        new PageRectangle(1683.7795F, 2383.937F, 0);
        new PageRectangle(1190.5513F, 1683.7795F, 0);
        new PageRectangle(841.8898F, 1190.5513F, 0);
        new PageRectangle(595.27563F, 841.8898F, 0);
        new PageRectangle(419.52756F, 595.27563F, 0);
        new PageRectangle(297.63782F, 419.52756F, 0);
    }

    /**
     * The rectangle starts at the origin, so width 612 and height 792 give [0, 0, 612, 792]. The
     * int argument is not read.
     */
    public PageRectangle(float width, float height, int i) {
        this.coordinates = new COSArray();
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(0.0F));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(0.0F));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(width + 0.0F));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(0.0F + height));
    }

    public PageRectangle(com.tom_roush.fontbox.util.BoundingBox r) {
        this.coordinates = new COSArray();
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(r.getLowerLeftX()));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(r.getLowerLeftY()));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(r.getUpperRightX()));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(r.getUpperRightY()));
    }

    public PageRectangle(COSArray a) {
        // copyOf pads a short array with zeros and cuts a long one to four values. Example: [5, 5]
        // becomes [5, 5, 0, 0], which gives [0, 0, 5, 5].
        float[] vals = Arrays.copyOf(a.toFloatArray(), 4);
        this.coordinates = new COSArray();
        // min and max make the result independent of corner order: [100, 200, 10, 20] becomes [10,
        // 20, 100, 200].
        float llx = Math.min(vals[0], vals[2]);
        float lly = Math.min(vals[1], vals[3]);
        float urx = Math.max(vals[0], vals[2]);
        float ury = Math.max(vals[1], vals[3]);
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(llx));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(lly));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(urx));
        this.coordinates.add(new com.tom_roush.pdfbox.cos.COSFloat(ury));
    }

    @Override
    public COSBase toCosBase() {
        return this.coordinates;
    }

    @Override
    public String toString() {
        // Each entry is read as a COSNumber; the output looks like [0.0,0.0,612.0,792.0].
        return "[" + ((COSNumber) this.coordinates.get(0)).floatValue() + "," + ((COSNumber) this.coordinates.get(1)).floatValue() + "," + ((COSNumber) this.coordinates.get(2)).floatValue()
                + "," + ((COSNumber) this.coordinates.get(3)).floatValue() + "]";
    }
}
