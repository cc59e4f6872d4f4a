/*
 * Holds character sets for percent-encoding as 256-bit BitSets indexed by byte value, and uses
 * them to encode and decode strings, build form-encoded parameter lists and split paths at '/'.
 * The static blocks run in textual order: one creates the sets and the following ones fill them,
 * each building on sets filled earlier, so their order fixes the contents. encode takes any of
 * these sets as the bytes to leave unescaped; formatParams always uses URL_SAFE with UTF-8.
 */
package app.http.util;

import org.apache.http.message.ParserCursor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Static methods for URL encoding and decoding.
 */
public abstract class UrlEncoding {

    /**
     * Only '/' is set; parseParams splits on it.
     */
    public static final BitSet SEPARATOR = new BitSet(256);


    public static final BitSet UNRESERVED;
    public static final BitSet SUB_DELIMS;

    public static final BitSet USER_INFO;
    public static final BitSet PATH_SEGMENT;
    public static final BitSet PATH_SAFE;

    public static final BitSet RESERVED;
    public static final BitSet RESERVED_CHARS;


    public static final BitSet URL_SAFE;


    // path separator
    static {
        SEPARATOR.set('/');
    }

    static {


        // The sets are created here, before any later block fills or combines them; moving this
        // block below those would leave the fields null when they run.
        UNRESERVED = new BitSet(256);
        SUB_DELIMS = new BitSet(256);
        USER_INFO = new BitSet(256);
        PATH_SEGMENT = new BitSet(256);
        RESERVED = new BitSet(256);
        RESERVED_CHARS = new BitSet(256);


        URL_SAFE = new BitSet(256);
        PATH_SAFE = new BitSet(256);
    }


    // alphanumerics and "_" / "-" / "." / "*"; URL_SAFE is this set,
    // UNRESERVED further adds "!" / "~" / "'" / "(" / ")"
    static {
        // alpha (a-z lower case)
        for (int ch = 'a'; ch <= 'z'; ch++) {
            UNRESERVED.set(ch);
        }

        // alpha (A-Z upper case)
        for (int ch = 'A'; ch <= 'Z'; ch++) {
            UNRESERVED.set(ch);
        }

        // digit
        for (int ch = '0'; ch <= '9'; ch++) {
            UNRESERVED.set(ch);
        }

        // mark
        UNRESERVED.set('_'); // underscore
        UNRESERVED.set('-'); // minus
        UNRESERVED.set('.'); // dot
        UNRESERVED.set('*'); // asterisk

        // The copy is taken at this point, so the five marks added below are not in URL_SAFE and
        // formatParams escapes them: ( becomes %28.
        URL_SAFE.or(UNRESERVED);


        UNRESERVED.set('!');
        UNRESERVED.set('~');
        UNRESERVED.set('\'');
        UNRESERVED.set('(');
        UNRESERVED.set(')');
    }

    // "," / ";" / ":" / "$" / "&" / "+" / "="
    static {
        SUB_DELIMS.set(',');
        SUB_DELIMS.set(';');
        SUB_DELIMS.set(':');
        SUB_DELIMS.set('$');
        SUB_DELIMS.set('&');
        SUB_DELIMS.set('+');
        SUB_DELIMS.set('=');
    }

    // userinfo = unreserved / sub-delims
    static {
        // USER_INFO and PATH_SEGMENT copy UNRESERVED after its extra marks are added, so both
        // include ! ~ ' ( ).
        USER_INFO.or(UNRESERVED);
        USER_INFO.or(SUB_DELIMS);
    }

    // path segment = unreserved / ";" / ":" / "@" / "&" / "=" / "+" / "$" / ","
    static {
        PATH_SEGMENT.or(UNRESERVED);
        PATH_SEGMENT.set(';');
        PATH_SEGMENT.set(':');
        PATH_SEGMENT.set('@');
        PATH_SEGMENT.set('&');
        PATH_SEGMENT.set('=');
        PATH_SEGMENT.set('+');
        PATH_SEGMENT.set('$');
        PATH_SEGMENT.set(',');


        // PATH_SAFE is a path segment's set plus '/', so whole paths pass through encode with
        // their slashes intact.
        PATH_SAFE.or(PATH_SEGMENT);
        PATH_SAFE.set('/');


    }

    static {
        RESERVED_CHARS.set(';');
        RESERVED_CHARS.set('/');
        RESERVED_CHARS.set('?');
        RESERVED_CHARS.set(':');
        RESERVED_CHARS.set('@');
        RESERVED_CHARS.set('&');
        RESERVED_CHARS.set('=');
        RESERVED_CHARS.set('+');
        RESERVED_CHARS.set('$');
        RESERVED_CHARS.set(',');

        RESERVED_CHARS.set('[');
        RESERVED_CHARS.set(']');



        // RESERVED = RESERVED_CHARS / UNRESERVED
        RESERVED.or(RESERVED_CHARS);
        RESERVED.or(UNRESERVED);
    }


    /**
     * Decode/unescape www-url-encoded string.
     * @param content the content to decode
     * @param charset the charset to use
     * @param plusAsSpace {@code true} if plus sign should be decoded as space
     * @return decoded string
     */
    public static String decode(
            final String content, final Charset charset, final boolean plusAsSpace) {
        if (content == null) {
            return null;
        }
        // Each input char adds at most one byte, and a %XY triplet adds either one or three, so
        // the buffer never needs more than content.length() bytes.
        final ByteBuffer bb = ByteBuffer.allocate(content.length());
        final CharBuffer cb = CharBuffer.wrap(content);
        while (cb.hasRemaining()) {
            final char c = cb.get();
            // A % needs two more chars to be an escape; with fewer left, as in 50%, it is copied
            // as a plain byte. %41 gives u = 4 and l = 1, so the byte 0x41; %zz is kept as the
            // three bytes % z z.
            if (c == '%' && cb.remaining() >= 2) {
                final char uc = cb.get();
                final char lc = cb.get();
                final int u = Character.digit(uc, 16);
                final int l = Character.digit(lc, 16);
                if (u != -1 && l != -1) {
                    bb.put((byte) ((u << 4) + l));
                } else {
                    bb.put((byte) '%');
                    bb.put((byte) uc);
                    bb.put((byte) lc);
                }
            } else if (plusAsSpace && c == '+') {
                bb.put((byte) ' ');
            } else {
                bb.put((byte) c);
            }
        }
        ((Buffer) bb).flip();
        // The flip just before this line sets the limit at the bytes written and the position at
        // 0, so only decoded bytes reach the charset.
        return charset.decode(bb).toString();
    }

    /**
     * Encode/escape www-url-encoded string.
     * @param content the content to encode
     * @param charset the charset to use
     * @param safe values that should not be escaped
     * @param plusAsSpace {@code true} if space should be encoded as plus sign
     * @return encoded string
     */
    public static String encode(
            final String content,
            final Charset charset,
            final BitSet safe,
            final boolean plusAsSpace) {
        if (content == null) {
            return null;
        }
        final StringBuilder buf = new StringBuilder();
        // Bytes come from the charset's encoding, so é in UTF-8 is the two bytes C3 A9 and becomes
        // %C3%A9.
        final ByteBuffer bb = charset.encode(content);
        while (bb.hasRemaining()) {
            final int b = bb.get() & 0xff;
            // safe is checked first, so a set that includes space keeps it as a space even when
            // plusAsSpace is set. With URL_SAFE and plusAsSpace, a b& becomes a+b%26.
            if (safe.get(b)) {
                buf.append((char) b);
            } else if (plusAsSpace && b == ' ') {
                buf.append('+');
            } else {
                buf.append("%");
                // Hex digits are uppercased: byte 0xAB gives hex1 A and hex2 B.
                final char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
                final char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
                buf.append(hex1);
                buf.append(hex2);
            }
        }
        return buf.toString();
    }


    /**
     * Returns a String that is suitable for use as an {@code application/x-www-form-urlencoded}
     * list of parameters, encoded as UTF-8.
     *
     * @param parameters  The parameters to include.
     */
    public static String formatParams(
            final ArrayList<NameValuePair> parameters) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = parameter.getName() != null ? encode(parameter.getName(), Charset.forName("utf-8")
                , URL_SAFE, true) : null;
            final String encodedValue = parameter.getValue() != null ?encode(parameter.getValue(), Charset.forName("utf-8")
                , URL_SAFE, true) : null;
            // Pairs are joined with &, and a null value drops the = too: q with value a b and flag
            // with no value give q=a+b&flag.
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encodedName);
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }
        return result.toString();
    }


    /**
     * Splits a path into its segments at '/', skipping one leading separator.
     */
    public static List parseParams(String s) {
        // /a/b/ skips the leading /, adds a and b at each following /, then adds the trailing
        // empty text, giving a, b and an empty string; a//b gives a, an empty string and b; an
        // empty string gives an empty list.
        BitSet separator = SEPARATOR;

        final ParserCursor cursor = new ParserCursor( 0, s.length());
        if (cursor.atEnd()) {
            return Collections.emptyList();
        }
        // Skip delimiters
        if (separator.get(s.charAt(cursor.getPos()))) {
            cursor.updatePos(cursor.getPos() + 1);
        }
        final List<String> tokenList = new ArrayList<>();
        final StringBuilder dst = new StringBuilder();
        while (!cursor.atEnd( )) {
            final char current = s.charAt( cursor.getPos() );
            if (separator.get(current)) {
                tokenList.add( dst.toString() );
                dst.setLength(0);
            } else {
                dst.append(current);
            }
            cursor.updatePos(cursor.getPos() + 1);
        }
        // Adding the pending text after the loop keeps the last segment, which is empty when s
        // ends with /.
        tokenList.add( dst.toString() );
        return tokenList;
    }

}
