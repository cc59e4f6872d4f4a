/*
 * Handles the axis-style choice on ThemeStyleFragment. Codes 0 and 1 clear or set the fragment's
 * selection, and any other code commits it.
 */
package app.onboarding;

import android.view.View;

import app.background.CustomHomeBg;
import app.launch.LaunchActivityAction;

public final class ThemeHostClickListener implements View.OnClickListener {

    public final int action;
    public final ThemeStyleFragment fragment;

    public ThemeHostClickListener(ThemeStyleFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        ThemeStyleFragment fragment = this.fragment;

        switch (action) {
            case 0: {
                fragment.setAxisSelected(false);
                break;
            }
            case 1: {
                fragment.setAxisSelected(true);
                break;
            }
            default: {
                // Stores the current selection in CustomHomeBg, then invokes the fragment's
                // LaunchActivityAction if it is set. When it is null, the commit only stores the
                // choice.
                v.performHapticFeedback(4);
                CustomHomeBg.INSTANCE.setAxisStyleEnabled(fragment.getAxisSelected());

                LaunchActivityAction binding = fragment.getBinding();
                if (binding != null) binding.invoke();
            }
        }
    }
}
