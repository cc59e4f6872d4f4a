/*
 * Timed work posted on a NotebookVideoController's handler, tied to the controller generation
 * captured as token. Kind 0 is a watchdog that re-posts itself every 2 seconds; any other kind
 * plays the next playlist entry. Both kinds do nothing once the generation has moved on or the
 * controller is inactive, and each clears pendingTask before acting.
 */
package app.notebook.ui;

import android.media.MediaPlayer;
import android.os.SystemClock;

import notebook.MediaJsonReader;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final int token;
    public final NotebookVideoController controller;

    public PlaybackTask(int token, NotebookVideoController controller, int kind) {
        this.kind = kind;
        this.token = token;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Stall watchdog: ends playback when the position has not advanced for 8 seconds.
                NotebookVideoController controller = this.controller;
                int currentToken = controller.generation;
                int token = this.token;
                // A token that no longer matches the generation ends the chain, because nothing is
                // re-posted.
                if (token == currentToken && controller.getCurrentEntryId() != null && controller.getActive()) {
                    controller.pendingTask = null;
                    int position = 0;
                    try {
                        MediaPlayer mediaPlayer = controller.mediaPlayer;
                        if (mediaPlayer != null) {
                            position = mediaPlayer.getCurrentPosition();
                        }
                    } catch (IllegalStateException e) {
                        // Player not in a queryable state; treat the position as 0.
                    }
                    // Progress counts only when the position has advanced by more than 50 ms;
                    // smaller moves leave lastProgressAt unchanged.
                    if (position > controller.lastPosition + 50) {
                        controller.lastPosition = position;
                        controller.lastProgressAt = SystemClock.elapsedRealtime();
                    }
                    // For example, if lastProgressAt is 10000 and the position stays put, a check
                    // at 17000 re-posts, while a check at 18000 or later calls onPlaybackFailed.
                    if (SystemClock.elapsedRealtime() - controller.lastProgressAt >= 8000L) {
                        controller.onPlaybackFailed(token);
                    } else {
                        PlaybackTask next = new PlaybackTask(token, controller, 0);
                        // This keeps pendingTask pointing at the one callback now queued.
                        controller.pendingTask = next;
                        controller.handler.postDelayed(next, 2000L);
                    }
                }
                return;
            }
            default: {
                NotebookVideoController controller = this.controller;
                int currentToken = controller.generation;
                if (this.token == currentToken && !controller.getPlaylist().isEmpty() && controller.getActive()) {
                    controller.pendingTask = null;
                    // The entry is removed from the playlist before it plays, so each entry is
                    // taken once.
                    controller.playEntry((MediaJsonReader) controller.getPlaylist().removeFirst(), true);
                }
                return;
            }
        }
    }
}
