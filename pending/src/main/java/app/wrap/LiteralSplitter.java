package app.wrap;

import state.HmacState;

import java.util.Iterator;

import text.AliyunPanAuthHelper;
import text.CalendarClickListener;
import spec.CloudJsonParser;

/**
 * Returns its fixed literal unchanged and leaves splitting to the iterator it builds.
 */
public final class LiteralSplitter implements AliyunPanAuthHelper, CloudJsonParser {

    public final String literal;

    public LiteralSplitter(String literal) {
        this.literal = literal;
    }

    @Override
    public final String getLiteral() {
        return this.literal;
    }

    @Override
    public final Iterator split(HmacState hmacState, CharSequence input) {
        return new CalendarClickListener(this, hmacState, input, 1);
    }
}
