package app.util3;

import app.sticker.ActivityTracker;

public final class SyncState {
    /**
     * The number of started activities (ActivityTracker kind 3); above 0 while the app is in the
     * foreground. Static and volatile: one value shared by every instance, visible to all threads.
     */
    public static volatile int foregroundObserverCount = 0;
    public boolean active;
    public ActivityTracker callback;
    public long timestamp;
}
