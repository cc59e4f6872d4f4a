/*
 * Runs setup when a dialog is first shown, with kind choosing among three jobs and first and
 * second holding what each job needs. Kind 0 asks a CenteredFrameLayout to re-apply window insets
 * and sends an accessibility event from a FrameLayout. Kind 1 copies the system bar appearance
 * from a BaseActivity to an ImportProgressDialog's window. Any other kind fades and scales in a
 * card held by an e_2 object, using a supplied interpolator.
 */
package app.notebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import app.launch.BaseActivity;
import app.teltador.ImportProgressDialog;

public final class ShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ShowListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((CenteredFrameLayout) this.first).requestApplyInsets();
                ((FrameLayout) this.second).sendAccessibilityEvent(32);
                return;
            case 1: {
                Window window = ((ImportProgressDialog) this.first).getWindow();
                // getWindow can return null, and in that case the dialog keeps its own bar
                // appearance.
                if (window != null) {
                    // Apply the activity window's controller settings to the dialog window.
                    Activity activity = (BaseActivity) this.second;
                    Window activityWindow = activity.getWindow();
                    View activityDecorView = activity.getWindow().getDecorView();
                    View activityHost = activityDecorView;
                    int sdk = Build.VERSION.SDK_INT;
                    WindowInsetsControllerCompat activityController;
                    // All three SDK branches build the controller the same way, from the window
                    // and its decor view.
                    if (sdk >= 35) {
                        activityController = new WindowInsetsControllerCompat(activityWindow, activityHost);
                    } else if (sdk >= 30) {
                        activityController = new WindowInsetsControllerCompat(activityWindow, activityHost);
                    } else {
                        activityController = new WindowInsetsControllerCompat(activityWindow, activityHost);
                    }
                    View dialogDecorView = window.getDecorView();
                    View dialogHost = dialogDecorView;
                    int dialogSdk = Build.VERSION.SDK_INT;
                    WindowInsetsControllerCompat dialogController;
                    if (dialogSdk >= 35) {
                        dialogController = new WindowInsetsControllerCompat(window, dialogHost);
                    } else if (dialogSdk >= 30) {
                        dialogController = new WindowInsetsControllerCompat(window, dialogHost);
                    } else {
                        dialogController = new WindowInsetsControllerCompat(window, dialogHost);
                    }
                    // The light status bar and light navigation bar flags are read from the
                    // activity's controller and written to the dialog's, so the dialog's bar icons
                    // match the activity's.
                    dialogController.setAppearanceLightStatusBars(activityController.isAppearanceLightStatusBars());
                    dialogController.setAppearanceLightNavigationBars(activityController.isAppearanceLightNavigationBars());
                }
                return;
            }
            default: {
                // The card starts invisible and at 97% scale, so the animation grows it from
                // there.
                androidx.work.impl.model.e_2 holder = (androidx.work.impl.model.e_2) this.first;
                ((LinearLayout) holder.b).setAlpha(0.0F);
                View card = (LinearLayout) holder.b;
                card.setScaleX(0.97F);
                card.setScaleY(0.97F);
                // Over 220 ms the card returns to full opacity and scale 1, timed by the
                // PathInterpolator passed as second.
                card.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(220L)
                        .setInterpolator((PathInterpolator) this.second).start();
                return;
            }
        }
    }
}
