/*
 * Runs when a bottom sheet dialog appears and lays it out edge to edge. The window gets a
 * transparent navigation bar whose icon shade follows the theme. The sheet's wrapper views stop
 * fitting system windows and lose their padding, and the sheet is held expanded. Finally the host
 * layout is asked for a fresh inset pass after these changes.
 */
package app.media.preview;

import androidx.core.view.WindowInsetsControllerCompat;
import app.theme.ThemeColors;
import androidx.core.view.ViewCompat;
import app.wrapper.TaggedWrapper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;


import com.google.android.gms.internal.measurement.x1_2;
import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.WeakHashMap;

public final class SheetShowConfigurer implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final MaxHeightListLayout host;
    public final ThemeColors theme;

    public SheetShowConfigurer(BottomSheetDialog dialog,
                               MaxHeightListLayout host,
                               ThemeColors theme) {
        this.dialog = dialog;
        this.host = host;
        this.theme = theme;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = this.dialog;
        Window window = dialog.getWindow();
        if (window != null) {
            x1_2.t(window, false);

            window.addFlags(Integer.MIN_VALUE);

            window.setNavigationBarColor(Color.TRANSPARENT);

            View decor = window.getDecorView();
            int sdk = Build.VERSION.SDK_INT;
            // The bar is flagged as light, which gives dark icons, whenever the theme is not in
            // dark mode.
            new WindowInsetsControllerCompat(window, decor).setAppearanceLightNavigationBars(!theme.isDarkMode());

            // From API 29 on, this stops the system from adding a contrast scrim behind the
            // transparent bar.
            if (sdk >= 29) {
                window.setNavigationBarContrastEnforced(false);
            }
            // From API 30 on, the window fits no inset types, so the layout extends under every
            // system bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.setFitInsetsTypes(0);
                window.setAttributes(attrs);
            }
        }
        // Each of these Material dialog views is looked up by id and skipped when it is not found.
        View container = dialog.findViewById(R.id.container);
        if (container != null) {
            container.setFitsSystemWindows(false);
        }
        View coordinator = dialog.findViewById(R.id.coordinator);
        if (coordinator != null) {
            coordinator.setFitsSystemWindows(false);
        }
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setFitsSystemWindows(false);
            bottomSheet.setPadding(0, 0, 0, 0);
            // The listener clears padding again on every inset pass, so later insets cannot push
            // padding back onto the sheet.
            ViewCompat.setOnApplyWindowInsetsListener(bottomSheet, (v, insets) -> { v.setPadding(0, 0, 0, 0); return insets; });
        }
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setHideable(false);
        // State 3 is BottomSheetBehavior.STATE_EXPANDED. With dragging and hiding turned off, the
        // user cannot drag the sheet down or swipe it away.
        dialog.getBehavior().setState(3);

        ViewCompat.requestApplyInsets(this.host);
    }
}
