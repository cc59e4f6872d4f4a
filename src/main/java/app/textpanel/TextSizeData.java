/*
 * Immutable value that pairs a display name with a text size; equals, hashCode and toString all
 * use both fields.
 */
package app.textpanel;

import text.StringFormat;

/**
 * 字号数据
 * 
 * Text size data
 */
public final class TextSizeData {
    public final String name;
    public final int textSize;

    public TextSizeData(String name, int textSize) {
        this.name = name;
        this.textSize = textSize;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TextSizeData)) return false;
        TextSizeData textSizeData = (TextSizeData) other;
        // name must not be null, because it is dereferenced here and in hashCode.
        return this.name.equals(textSizeData.name) && textSize == textSizeData.textSize;
    }

    @Override
    public int hashCode() {
        // For example, name "A" (hash 65) with size 14 gives 31*65+14 = 2029.
        return 31 * name.hashCode() + Integer.hashCode(textSize);
    }

    @Override
    public String toString() {
        return StringFormat.appendValue(new StringBuilder("TextSizeData(name=").append(name).append(", textSize="), textSize, ")");
    }
}
