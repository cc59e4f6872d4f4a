/*
 * Mutable sync record: a dirty flag and raw lists of pending items and deletes.
 */
package app.data;

import java.util.ArrayList;

public final class SyncState {
    public boolean dirty;
    public ArrayList pendingItems;
    public ArrayList pendingDeletes;
}
