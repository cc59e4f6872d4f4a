/*
 * Assembles a handshake frame by joining fixed, caller-supplied and random byte fields into one
 * array, then wraps it in a RawFrame. build takes the string's first two chars, a long and a short
 * in little-endian order, and the type, mode and key from the parameters after calling their
 * check. It mixes in three runs of fresh random bytes from RandomHolder.
 */
package crypto.handshake;

import asn1.Identifier;
import app.asn1.cms.ProtocolConstants;
import rng.RandomHolder;
import app.common2.FlagProvider;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class RawFrame {

    /**
     * Holds the exact array passed to the constructor, with no copy; both switch branches store it
     * the same way.
     */
    public final byte[] bytes;

    public RawFrame(int i, byte[] bitmap) {
        switch (i) {
            case 1:
                Identifier ext = ProtocolConstants.IDENTIFIER;
                this.bytes = bitmap;
                return;
            default:
                this.bytes = bitmap;
                return;
        }
    }

    /**
     * str needs at least two characters or charAt throws StringIndexOutOfBoundsException; only the
     * low eight bits of each char are kept.
     */
    public static RawFrame build(String str, long longValue, HandshakeParams handshakeParams, short shortValue, FlagProvider flagProvider) throws UnsupportedEncodingException {
        SecureRandom secureRandom = RandomHolder.random;
        byte[] lead = {1};
        byte[] chars = {(byte) (str.charAt(0) & 255), (byte) (str.charAt(1) & 255)};
        // Little-endian: the lowest 8 bits come first, so 0x0102 yields 02 01 00 00 00 00 00 00.
        byte[] longBytes = {(byte) longValue, (byte) (longValue >> 8), (byte) (longValue >> 16), (byte) (longValue >> 24), (byte) (longValue >> 32), (byte) (longValue >> 40), (byte) (longValue >> 48), (byte) (longValue >> 56)};
        byte[] firstRandom = new byte[2];
        RandomHolder.getRandom().nextBytes(firstRandom);
        // check runs before type, mode and key are read, so anything it throws stops the build
        // before any field bytes are taken.
        handshakeParams.check();
        byte[] typeBytes = {handshakeParams.type};
        byte[] modeBytes = {handshakeParams.mode};
        byte[] keyBytes = (byte[]) handshakeParams.key.clone();
        byte[] shortBytes = {(byte) shortValue, (byte) (shortValue >> 8)};
        byte[] secondRandom = new byte[2];
        RandomHolder.getRandom().nextBytes(secondRandom);
        byte[] empty = new byte[0];
        byte[] zero = {0};
        byte[] emptyCopy = (byte[]) empty.clone();
        byte[] trailingRandom = new byte[4];
        RandomHolder.getRandom().nextBytes(trailingRandom);
        // This order fixes the frame layout; lengths 1, 2, 8, 2, 1, 1, key, 2, 2, 1, 0, 4 sum to
        // 24 plus the key length, e.g. 56 for a 32-byte key.
        byte[][] parts = {lead, chars, longBytes, firstRandom, typeBytes, modeBytes, keyBytes, shortBytes, secondRandom, zero, emptyCopy, trailingRandom};
        int length = 0;
        for (int index = 0; index < 12; index++) {
            length += parts[index].length;
        }
        // Concatenate all parts into a single frame
        byte[] result = null;
        int offset = 0;
        for (int index = 0; index < 12; index++) {
            byte[] part = parts[index];
            if (result == null) {
                // copyOf sizes the buffer once to the total and copies the first part in; each
                // later part is copied in at the running offset.
                result = Arrays.copyOf(part, length);
                offset = part.length;
            } else {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return new RawFrame(0, result);
    }
}
