/*
 * MIME type that defaults to application/zip but accepts any string.
 */
package app.cloud;

public final class ZipMimeType extends MimeType {
    public ZipMimeType() {
        super("application/zip");
    }

    public ZipMimeType(String mimeType) {
        super(mimeType);
    }
}
