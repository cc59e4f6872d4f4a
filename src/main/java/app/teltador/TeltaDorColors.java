/*
 * Immutable set of five color ints, compared field by field, with a hash and text form built from
 * the same five fields.
 */
package app.teltador;

public final class TeltaDorColors {
    public final int count;
    public final int indicator;
    public final int surface;
    public final int title;
    public final int track;

    /**
     * The constructor takes surface, indicator, track, title, count, which differs from the field
     * declaration order. Because every parameter is an int, swapped arguments still compile.
     */
    public TeltaDorColors(int surface, int indicator, int track, int title, int count) {
        this.surface = surface;
        this.indicator = indicator;
        this.track = track;
        this.title = title;
        this.count = count;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TeltaDorColors)) return false;
        TeltaDorColors that = (TeltaDorColors) other;
        if (this.surface != that.surface) return false;
        if (this.indicator != that.indicator) return false;
        if (this.track != that.track) return false;
        if (this.title != that.title) return false;
        return this.count == that.count;
    }

    @Override
    public int hashCode() {
        // The hash uses multiplier 31 in constructor order; e.g. surface 1 with every other field
        // 0 gives 31^4 = 923521. Products wrap on int overflow.
        int result = Integer.hashCode(this.surface);
        result = 31 * result + Integer.hashCode(this.indicator);
        result = 31 * result + Integer.hashCode(this.track);
        result = 31 * result + Integer.hashCode(this.title);
        result = 31 * result + Integer.hashCode(this.count);
        return result;
    }

    @Override
    public String toString() {
        return "TeltaDorColors(surface=" + this.surface + ", indicator=" + this.indicator + ", track=" + this.track + ", title=" + this.title + ", count=" + this.count + ")";
    }
}
