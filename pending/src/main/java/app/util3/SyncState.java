package app.util3;

import app.sticker.ActivityTracker;

public final class SyncState {
    /**
     * Static and volatile: one value shared by every instance, with writes visible to all threads.
     */
    public static volatile int counter = 0;
    public boolean active;
    public ActivityTracker callback;
    public long timestamp;
}
