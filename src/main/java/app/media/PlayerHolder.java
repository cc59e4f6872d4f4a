package app.media;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PlayerHolder {
    /** Progress callback: current position and duration in milliseconds. */
    public final Function2<Long, Long, Unit> owner;
    /** Reset callback, run once playback ends or fails. */
    public final Function0<Unit> config;
    public final Handler handler;
    public final ProgressTask releaseTask;
    public ExoPlayer player;

    public PlayerHolder(Function2<Long, Long, Unit> owner, Function0<Unit> config) {
        this.owner = owner;
        this.config = config;
        // The handler is bound to the main looper, so the posted release task runs on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.releaseTask = new ProgressTask(26, this);
    }

    /** The reset callback under the name the sound view uses. */
    public Function0<Unit> getOnReset() {
        return config;
    }

    /** The posted progress task under the name the sound view uses. */
    public ProgressTask getProgressRunnable() {
        return releaseTask;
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

    /**
     * The task posted while the player plays (tag 26): it reports the position to the progress
     * callback and posts itself again while the held player is still playing.
     */
    public static final class ProgressTask implements Runnable {
        static final long INTERVAL_MS = 200L;
        final int tag;
        final PlayerHolder holder;

        ProgressTask(int tag, PlayerHolder holder) {
            this.tag = tag;
            this.holder = holder;
        }

        @Override
        public void run() {
            ExoPlayer current = holder.player;
            // A released holder has no player, so nothing is reported and nothing is re-posted.
            if (current == null) {
                return;
            }
            holder.owner.invoke(current.getCurrentPosition(), current.getDuration());
            if (current.isPlaying()) {
                holder.handler.removeCallbacks(this);
                holder.handler.postDelayed(this, INTERVAL_MS);
            }
        }
    }
}
