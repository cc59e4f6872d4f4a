// The splitting strategy of LiteralSplitter, moved verbatim out of LiteralSplitter.java: a copy of
// Guava's Splitter.on(String) internals (the Strategy and its SplittingIterator) that no call site
// uses; state.HmacState, text.AliyunPanAuthHelper, spec.CloudJsonParser and
// text.CalendarClickListener exist nowhere. This file stays in pending.
package app.wrap;

import state.HmacState;

import java.util.Iterator;

import text.AliyunPanAuthHelper;
import text.CalendarClickListener;
import spec.CloudJsonParser;

final class LiteralSplitterLibraryCopies implements AliyunPanAuthHelper, CloudJsonParser {
    public final String literal;

    LiteralSplitterLibraryCopies(String literal) {
        this.literal = literal;
    }

    @Override
    public final Iterator split(HmacState hmacState, CharSequence input) {
        return new CalendarClickListener(this, hmacState, input, 1);
    }
}
