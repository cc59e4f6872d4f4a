/*
 * When the bottom sheet dialog is shown, copies the container's background onto the sheet view and
 * sets the navigation bar to the given color. It picks dark or light bar icons from the color's
 * luminance and, on Android Q and later, turns off the enforced contrast.
 */
package app.lock.callbacks;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.graphics.ColorUtils;


import app.wrapper.TaggedWrapper;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final LinearLayout container;
    public final int color;

    public BottomSheetShowListener(BottomSheetDialog dialog, LinearLayout container, int color) {
        this.dialog = dialog;
        this.container = container;
        this.color = color;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        View v = dialog.findViewById(R.id.design_bottom_sheet);
        if (v != null) {
            Drawable.ConstantState constantState = container.getBackground().getConstantState();
            // A new drawable from the constant state, then mutate, gives the sheet its own
            // instance, so later changes don't alter the container. With no constant state the
            // sheet background becomes null.
            Drawable rootBackground = constantState != null ? constantState.newDrawable() : null;
            if (rootBackground != null) rootBackground = rootBackground.mutate();
            v.setBackground(rootBackground);
        }

        Window w = dialog.getWindow();
        if (w != null) {
            w.setNavigationBarColor(color);

            // Example: white has luminance 1.0, which is above 0.5, so the icons turn dark. Black
            // has 0.0 and keeps light icons.
            int sdk = Build.VERSION.SDK_INT;
            // 浅色背景时使用深色导航栏图标
            new WindowInsetsControllerCompat(w, w.getDecorView())
                    .setAppearanceLightNavigationBars(ColorUtils.calculateLuminance(color) > 0.5);
            // Disabling the enforced contrast keeps the system from drawing a scrim over the color
            // set above.
            if (sdk >= Build.VERSION_CODES.Q) w.setNavigationBarContrastEnforced(false);
        }

    }
}
