/*
 * Gives an enum a number, which JsonEncoderContext writes in place of the constant's name.
 */
package json.encoding;

public interface NumberedEnum {
    int getNumber();
}
