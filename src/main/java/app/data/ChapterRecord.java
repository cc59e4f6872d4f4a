/*
 * Mutable chapter record: title, path, and raw lists of pages and notes.
 */
package app.data;

import java.util.ArrayList;

public final class ChapterRecord {
    public String title;
    public String path;
    public ArrayList pages;
    public ArrayList notes;
}
