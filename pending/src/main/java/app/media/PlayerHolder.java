package app.media;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;
import app.bridge.ItemTransform;
import app.lifecycle.task.PostedTask;
import app.storage.DirectoryProvider;

public final class PlayerHolder {
    public final DirectoryProvider owner;
    public final ItemTransform config;
    public final Handler handler;
    public final PostedTask releaseTask;
    public ExoPlayer player;

    public PlayerHolder(DirectoryProvider owner, ItemTransform config) {
        this.owner = owner;
        this.config = config;
        // The handler is bound to the main looper, so the posted release task runs on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.releaseTask = new PostedTask(26, this);
    }

    public final void release() {
        // Cancel any pending posted release first. Clearing the field before releasing the player
        // makes a second call find null and do nothing.
        handler.removeCallbacks(releaseTask);
        ExoPlayer x = this.player;
        this.player = null;
        if (x != null) {
            x.release();
        }
    }
}
