/*
 * Show listener for a bottom sheet built around the given container. It clears the background of
 * the container's parent and colors the navigation bar from the theme. It also picks a light or
 * dark bar appearance from the theme's dark mode and then requests a new inset pass for the
 * container.
 */
package app.media.preview;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import app.wrapper.TaggedWrapper;
import app.theme.ThemeColors;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.WeakHashMap;

public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final LinearLayout container;
    public final BottomSheetDialog dialog;
    public final ThemeColors theme;

    public SheetShowListener(LinearLayout container,
                             BottomSheetDialog dialog,
                             ThemeColors theme) {
        this.container = container;
        this.dialog = dialog;
        this.theme = theme;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        View parent = null;
        ViewParent p = this.container.getParent();
        // The parent is used only when it is a View; any other ViewParent skips the background
        // step.
        if (p instanceof View) parent = (View) p;
        if (parent != null) {
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setNavigationBarColor(theme.getListColor(8));
            View decor = window.getDecorView();
            // Navigation bar icons are light whenever the theme is not dark.
            new WindowInsetsControllerCompat(window, decor).setAppearanceLightNavigationBars(!theme.isDarkMode());
        }
        // This is requested after the window changes so that the container receives insets
        // reflecting them.
        ViewCompat.requestApplyInsets(this.container);
    }
}
