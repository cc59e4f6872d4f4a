/*
 * Creates the lock screen view from the application object and supplies its window presentation
 * settings. The defaults are centered gravity, no dim, enter and exit animation values of 0, and
 * zero elevation.
 */
package app.lockscreen.view;

import android.view.Gravity;
import android.view.View;

import com.lp.diary.time.lock.application.LockTimeApplication;

public interface LockScreenFactory {

    View createView(LockTimeApplication context);

    default int getGravity() {
        return Gravity.CENTER;
    }

    default float getDimAmount() {
        return 0;
    }

    default int getEnterAnimation() {
        return 0;
    }

    default int getExitAnimation() {
        return 0;
    }

    default float getElevation() {
        return 0;
    }
}
