/*
 * Immutable holder for one string set at construction.
 */
package cloud.alvania;

public final class TextHolder {
    public final String text;

    public TextHolder(String str) {
        this.text = str;
    }
}
