/*
 * Handles the two buttons of the third-party import source page. Mode 0 opens a two-row choice
 * dialog colored from the current theme, with results handled by a dispatcher bound to the
 * activity. Any other mode launches the import dialog coroutine in the activity's lifecycle scope,
 * at most once while pendingImport is set.
 */
package com.lp.diary.time.lock.feature.backup;

import android.view.View;

import java.util.List;

import app.dialog.DialogColorConfig;
import app.dialog.DialogHelper;
import app.diary.dispatch.LambdaDispatcher;
import app.theme.ThemeColors;
import app.theme.ThemeManager;
import app.theme.transition.ThemeTransitionManager;

public final class ThirdPartyImportSourceClickListener implements View.OnClickListener {
    public final int mode;
    public final ThirdPartyImportSourceActivity activity;

    public ThirdPartyImportSourceClickListener(ThirdPartyImportSourceActivity thirdPartyImportSourceActivity, int mode) {
        this.mode = mode;
        this.activity = thirdPartyImportSourceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ThemeColors theme = null;
        switch (this.mode) {
            case 0:
                ThirdPartyImportSourceActivity activity = this.activity;
                ThemeTransitionManager themeTransitionManager = ThemeTransitionManager.INSTANCE;
                ThemeColors currentTheme = themeTransitionManager.currentThemeValue();
                // instanceof is false for null, so a missing transition theme falls back to
                // ThemeManager's current theme.
                if (currentTheme instanceof ThemeColors) {
                    theme = currentTheme;
                }
                if (theme == null) {
                    theme = ThemeManager.getCurrentTheme();
                }
                // Both rows share the theme's base and ripple colors and differ only in their
                // label strings.
                List rowDefinitions = kotlin.collections.CollectionsKt.listOf(new DialogColorConfig[]{new DialogColorConfig(theme.getBaseColor(), theme.getRippleColor(), androidx.work.impl.model.f.k(2131951967)), new DialogColorConfig(theme.getBaseColor(), theme.getRippleColor(), androidx.work.impl.model.f.k(2131951969))});
                String title = androidx.work.impl.model.f.k(2131951968);
                LambdaDispatcher lambdaDispatcher = new LambdaDispatcher(9, activity);
                DialogHelper.INSTANCE.showColorConfigDialog(activity, rowDefinitions, theme.getDayTextColor(), theme.getSubtitleColor(), null, theme.getOutlineColor(), title, null, lambdaDispatcher, null);
                return;
            default:
                ThirdPartyImportSourceActivity activity2 = this.activity;
                // pendingImport stops repeated taps from starting more coroutines. It is set
                // before launching and is not cleared in this class, so later taps do nothing
                // until other code resets it.
                if (!activity2.pendingImport) {
                    activity2.pendingImport = true;
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity2), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) (scope, cont) -> ImportDialogContinuationKt.importDialogContinuation(activity2, (kotlin.coroutines.Continuation) cont));
                    return;
                }
                return;
        }
    }
}
