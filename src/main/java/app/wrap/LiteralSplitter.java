package app.wrap;

/**
 * Returns its fixed literal unchanged and leaves splitting to the iterator it builds.
 * The splitting strategy (a copy of Guava's Splitter internals that nothing calls) is kept in
 * LiteralSplitterLibraryCopies.java.
 */
public final class LiteralSplitter {

    public final String literal;

    public LiteralSplitter(String literal) {
        this.literal = literal;
    }

    public final String getLiteral() {
        return this.literal;
    }
}
