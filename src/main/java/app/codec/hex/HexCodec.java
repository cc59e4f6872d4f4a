/*
 * Provides a 256-entry lowercase table that maps a byte value to its two hex characters packed
 * into one int. The high character sits in bits 8 to 15 and the low character in bits 0 to 7, so a
 * byte can be written as hex with a single lookup.
 */
package app.codec.hex;

public abstract class HexCodec {
    public static final int[] lowerHexPairs;

    // Builds byte -> packed hex pair tables ((high char << 8) | low char) and hex char -> digit tables;
    // only the lowercase pair table is kept.
    static {
        int[] lowerPairs = new int[256];
        for (int value = 0; value < 256; value++) {
            // For example, value 0xA7 (167): 167 >> 4 is 10, which selects 'a' shifted into the
            // upper byte, and 167 & 0xf is 7, which puts '7' in the low byte. Indexes therefore
            // stay within 0 to 255.
            int high = "0123456789abcdef".charAt(value >> 4) << 8;
            lowerPairs[value] = "0123456789abcdef".charAt(value & 0xf) | high;
        }
        lowerHexPairs = lowerPairs;
        int[] upperPairs = new int[256];
        for (int value = 0; value < 256; value++) {
            int high = "0123456789ABCDEF".charAt(value >> 4) << 8;
            upperPairs[value] = "0123456789ABCDEF".charAt(value & 0xf) | high;
        }
        int[] digitValues = new int[256];
        for (int c = 0; c < 256; c++) {
            digitValues[c] = -1;
        }
        for (int digit = 0; digit < "0123456789abcdef".length(); digit++) {
            digitValues["0123456789abcdef".charAt(digit)] = digit;
        }
        for (int digit = 0; digit < "0123456789ABCDEF".length(); digit++) {
            digitValues["0123456789ABCDEF".charAt(digit)] = digit;
        }
        long[] longDigitValues = new long[256];
        for (int c = 0; c < 256; c++) {
            longDigitValues[c] = -1L;
        }
        for (int digit = 0; digit < "0123456789abcdef".length(); digit++) {
            longDigitValues["0123456789abcdef".charAt(digit)] = digit;
        }
        for (int digit = 0; digit < "0123456789ABCDEF".length(); digit++) {
            longDigitValues["0123456789ABCDEF".charAt(digit)] = digit;
        }
    }
}
