/*
 * Receives the DiarySearchFilterParam produced when a filter selection is made.
 */
package app.notebook.filter;

import diary.search.DiarySearchFilterParam;

public interface SelectionCallback {

    void onSelected(DiarySearchFilterParam selection);
}
