/*
 * Full-screen image preview: createBinding inflates the layout and builds the binding, then
 * onCreate reads a path and two colors from the launching intent, colors the root and both
 * buttons, and shows the image when a path is given. It then wires the two buttons to dispatchers
 * with 500 ms single-click debouncing. The right button's dispatcher receives the path, which may
 * be null.
 */
package com.ns.yc.yccustomtextlib.edit.feature.image;

import app.callbacks.ActionDispatcher;
import app.callbacks.CallbackDispatcher;

import app.common.util.AppUtils;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.blankj.utilcode.util.ClickUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.internal.measurement.D1_2;
import com.ns.yc.yccustomtextlib.R;

import base.ViewBindingActivity;

import com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewBinding;
import androidx.viewbinding.ViewBinding;

/*
 * 图片预览页
 */
public final class ImagePreviewActivity extends ViewBindingActivity {
    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    @Override
    public final ViewBinding createBinding() {
        View view = getLayoutInflater().inflate(2131558456, null, false);
        // missingId always holds the ID being checked, and each non-null lookup advances it, so
        // when a lookup returns null the exception reports that ID's resource name.
        int missingId = 2131362011;
        if ((ImageView) D1_2.n(2131362011, view) != null) {
            missingId = 2131362012;
            View leftButton = D1_2.n(2131362012, view);
            if (leftButton != null) {
                missingId = 2131362025;
                if ((ImageView) D1_2.n(2131362025, view) != null) {
                    missingId = 2131362026;
                    View rightButton = D1_2.n(2131362026, view);
                    if (rightButton != null) {
                        missingId = 2131363255;
                        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) D1_2.n(2131363255, view);
                        if (imageView != null) {
                            ConstraintLayout root = (ConstraintLayout) view;
                            return new ImagePreviewBinding(root, leftButton, rightButton, imageView, root);
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBar(this, 0, Boolean.TRUE);
        String path = this.getIntent().getStringExtra("PATH");
        // When the intent lacks BG_COLOR or THEME_COLOR, the colors fall back to the app's
        // bottom-bar background and theme colors.
        int bgColor = this.getIntent().getIntExtra("BG_COLOR", ContextCompat.getColor(this, R.color.bottom_bar_background_color));
        ((ImagePreviewBinding) this.getBinding()).root.setBackgroundColor(bgColor);
        int themeColor = this.getIntent().getIntExtra("THEME_COLOR", ContextCompat.getColor(this, R.color.theme_color));
        ((ImagePreviewBinding) this.getBinding()).leftButton.setBackgroundColor(themeColor);
        ((ImagePreviewBinding) this.getBinding()).rightButton.setBackgroundColor(themeColor);
        // The transition name lets a shared-element transition that uses picPreview target this
        // image view.
        ViewCompat.setTransitionName(((ImagePreviewBinding) this.getBinding()).imageView, "picPreview");
        // Without a PATH extra the image view stays empty, but both buttons are still wired below.
        if (path != null) {
            ((ImagePreviewBinding) this.getBinding()).imageView.setImage(ImageSource.uri(path));
            ((ImagePreviewBinding) this.getBinding()).imageView.setOrientation(-1);
        }

        // Each button ignores repeat taps within 500 ms; the left dispatcher gets only this
        // activity, while the right one also gets the path.
        ClickUtils.applySingleDebouncing(((ImagePreviewBinding) this.getBinding()).leftButton, 500L, new CallbackDispatcher(29, this)::invoke);
        ClickUtils.applySingleDebouncing(((ImagePreviewBinding) this.getBinding()).rightButton, 500L, new ActionDispatcher(path, 14, this)::invoke);
    }
}
