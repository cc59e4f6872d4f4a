package app.media;

import com.lp.diary.time.lock.application.LockTimeApplication;

public final class AppHolder {
    public static volatile AppHolder instance = null;
    public LockTimeApplication application;

    public AppHolder() {
    }

    /**
     * Double-checked lazy init. The volatile field lets other threads see the instance fully
     * constructed. application starts null.
     */
    /** The application as a Context, or null before the recorder set-up stored it. */
    public android.content.Context getApplicationContext() {
        return application;
    }

    public static AppHolder getInstance() {
        if (instance == null) {
            synchronized (AppHolder.class) {
                if (instance == null)
                    instance = new AppHolder();
            }
        }
        return instance;
    }
}
