/*
 * ThreadFactory whose kind picks the name given to each new thread. Kinds 0 and 1 get fixed names,
 * and any other kind also marks the thread as a daemon, so it does not keep the JVM alive.
 */
package app.notebook.ui;

import com.lp.diary.time.lock.feature.location.DeviceLocationProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                return new Thread(runnable, "ObtaFen-video-preview");
            case 1:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
            default:
                ExecutorService executorService = DeviceLocationProvider.Companion.getEXECUTOR();
                Thread thread = new Thread(runnable, "DiaryGeocoder");
                thread.setDaemon(true);
                return thread;
        }
    }
}
