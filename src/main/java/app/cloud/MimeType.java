/*
 * Base for MIME type values; the string is fixed at construction.
 */
package app.cloud;

public abstract class MimeType {

    public final String mimeType;

    public MimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
