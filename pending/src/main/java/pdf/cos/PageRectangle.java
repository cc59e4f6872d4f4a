package pdf.cos;

import ae.a_2;
import ae.b_2;
import ae.l_2;

import java.util.Arrays;

public final class PageRectangle implements CosConvertible {
    /**
     * Holds four values in the order lower-left x, lower-left y, upper-right x, upper-right y.
     */
    public final a_2 coordinates;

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
     * The origin is fixed at 0,0, so LETTER becomes [0, 0, 612, 792].
     */
    public PageRectangle(float width, float height, int i) {
        this.coordinates = new a_2();
        this.coordinates.j(new ae.f(0.0F));
        this.coordinates.j(new ae.f(0.0F));
        this.coordinates.j(new ae.f(width + 0.0F));
        this.coordinates.j(new ae.f(0.0F + height));
    }

    /**
     * Copies the four values as given, with no reordering.
     */
    public PageRectangle(E0.b_2 r) {
        this.coordinates = new a_2();
        this.coordinates.j(new ae.f(r.b));
        this.coordinates.j(new ae.f(r.c));
        this.coordinates.j(new ae.f(r.d));
        this.coordinates.j(new ae.f(r.e));
    }

    public PageRectangle(a_2 a) {
        // Missing values pad with 0 and extras are dropped. Then min and max put the corners in
        // order, so [100, 200, 10, 20] becomes [10, 20, 100, 200].
        float[] vals = Arrays.copyOf(a.z(), 4);
        this.coordinates = new a_2();
        float llx = Math.min(vals[0], vals[2]);
        float lly = Math.min(vals[1], vals[3]);
        float urx = Math.max(vals[0], vals[2]);
        float ury = Math.max(vals[1], vals[3]);
        this.coordinates.j(new ae.f(llx));
        this.coordinates.j(new ae.f(lly));
        this.coordinates.j(new ae.f(urx));
        this.coordinates.j(new ae.f(ury));
    }

    @Override
    public b_2 toCosBase() {
        return this.coordinates;
    }

    @Override
    public String toString() {
        return "[" + ((l_2) this.coordinates.o(0)).j() + "," + ((l_2) this.coordinates.o(1)).j() + "," + ((l_2) this.coordinates.o(2)).j()
                + "," + ((l_2) this.coordinates.o(3)).j() + "]";
    }
}
