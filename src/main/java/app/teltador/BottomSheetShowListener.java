/*
 * Runs once the picker bottom sheet's dialog is shown and makes its window draw behind the
 * navigation bar: system bar backgrounds on, a transparent navigation bar, a light 0.18 dim and no
 * automatic insets. It then stops three inner views from fitting system windows and requests
 * insets again on the container, so the container receives insets under the new window settings.
 * The window steps are skipped when getWindow() is null, but the view and behavior steps still
 * run.
 */
package app.teltador;

import androidx.core.view.WindowInsetsControllerCompat;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import app.wrapper.TaggedWrapper;

import com.google.android.gms.internal.measurement.x1_2;

import java.util.WeakHashMap;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final PickerBottomSheet sheet;
    public final LinearLayout container;
    public final boolean darkTheme;

    public BottomSheetShowListener(PickerBottomSheet bottomSheet, LinearLayout layout, boolean isDarkTheme) {
        this.sheet = bottomSheet;
        this.container = layout;
        this.darkTheme = isDarkTheme;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        PickerBottomSheet bottomSheet = this.sheet;
        Window window = bottomSheet.getWindow();
        if (window != null) {
            x1_2.t(window, false);
            // Drawing system bar backgrounds is what lets the color 0 set below show as
            // transparent, and FLAG_DIM_BEHIND makes dimAmount take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.18F;
            window.setAttributes(attributes);
            window.setNavigationBarColor(0);
            View decorView = window.getDecorView();
            // Dark nav bar icons are used only for a light theme.
            int sdk = Build.VERSION.SDK_INT;
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightNavigationBars(!this.darkTheme);
            // setNavigationBarContrastEnforced exists only from API 29; turning it off stops the
            // system from adding a scrim behind the transparent bar.
            if (sdk >= 29) {
                window.setNavigationBarContrastEnforced(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams newAttributes = window.getAttributes();
                // From API 30, fit-insets types of 0 keep the window from being inset for system
                // bars, so content can extend under them.
                newAttributes.setFitInsetsTypes(0);
                window.setAttributes(newAttributes);
            }
        }

        // Each lookup may return null, so each view is changed only if it exists in this sheet's
        // layout.
        View firstView = bottomSheet.findViewById(2131362239);
        if (firstView != null) {
            firstView.setFitsSystemWindows(false);
        }

        View secondView = bottomSheet.findViewById(2131362264);
        if (secondView != null) {
            secondView.setFitsSystemWindows(false);
        }

        View thirdView = bottomSheet.findViewById(2131362336);
        if (thirdView != null) {
            thirdView.setFitsSystemWindows(false);
            // This view also gets zero padding and a transparent background.
            thirdView.setPadding(0, 0, 0, 0);
            thirdView.setBackgroundColor(0);
        }

        // Sets the behavior's state to 3 and skips the collapsed state when the sheet is dragged
        // down.
        bottomSheet.getBehavior().setState(3);
        bottomSheet.getBehavior().setSkipCollapsed(true);
        // Insets are requested only after the flags and views have changed, so the container is
        // dispatched insets under the new settings.
        ViewCompat.requestApplyInsets(this.container);
    }
}
