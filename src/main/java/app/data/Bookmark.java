/*
 * Mutable bookmark record: title, URL, and raw lists of children and tags.
 */
package app.data;

import java.util.ArrayList;

public final class Bookmark {
    public String title;
    public String url;
    public ArrayList children;
    public ArrayList tags;
}
