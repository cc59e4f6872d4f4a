/*
 * Plain holder of an attachment's name, MIME type and integer size.
 */
package app.data;

public final class Attachment {
    public String name;
    public String mimeType;
    public int size;
}
