/*
 * No-argument callback that shows one of two rich-text dialogs through DialogLauncher, holding the
 * activity, the toolbar and a captured selection. Kind 1, from the first constructor, shows the
 * UPGRADE dialog only on a live, resumed activity; confirming posts a kind 1 ToolBarPostAction.
 * Kind 0 shows the FREE_SESSION dialog only while FreeEditSession.freeSessionDialogShown is false,
 * and sets it once the dialog is showing. A RuntimeException from showing either dialog is logged,
 * not rethrown, and Unit is always returned.
 */
package com.lp.diary.time.lock.feature.toolbar;

import android.app.Dialog;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.util6.ErrorReporter;
import com.lp.diary.time.lock.feature.dialog.DialogData;
import com.lp.diary.time.lock.feature.dialog.MessageDialog;
import com.lp.diary.time.lock.feature.home.HomeCallback;

import kotlin.Unit;
import dialogs.DialogLauncher;

import freeedit.FreeEditSession;

import kotlin.jvm.functions.Function0;

import kotlin.text.Regex;

public final class ToolBarDialogAction implements Function0 {
    // 0: free session dialog, otherwise upgrade dialog
    public final int kind;
    public final AppCompatActivity activity;
    public final SelectionSnapshot selection;
    public final InputToolBar toolBar;

    public ToolBarDialogAction(AppCompatActivity activity, SelectionSnapshot selectionSnapshot, InputToolBar inputToolBar) {
        this.kind = 1;
        this.activity = activity;
        this.selection = selectionSnapshot;
        this.toolBar = inputToolBar;
    }

    public ToolBarDialogAction(InputToolBar inputToolBar, SelectionSnapshot selectionSnapshot, AppCompatActivity activity) {
        this.kind = 0;
        this.toolBar = inputToolBar;
        this.selection = selectionSnapshot;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        AppCompatActivity activity = this.activity;
        InputToolBar toolBar = this.toolBar;
        SelectionSnapshot selection = this.selection;
        if (this.kind != 0) {
            // Showing a dialog on an activity that is finishing, destroyed or below RESUMED can
            // throw or leak its window, so those states skip the dialog without notice.
            if (!activity.isFinishing() && !activity.isDestroyed()
                    && ((LifecycleRegistry) activity.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                try {
                    HomeCallback onDismiss = new HomeCallback(13);
                    ToolBarPostAction onConfirm = new ToolBarPostAction(selection, toolBar);
                    Regex pattern = MessageDialog.lineBreakPattern;
                    Dialog dialog = DialogLauncher.show(activity, DialogData.UPGRADE, onDismiss, onConfirm);
                    if (dialog != null) {
                        dialog.isShowing();
                    }
                } catch (RuntimeException e) {
                    Log.e("InputToolBar",
                            Thread.currentThread().getName()
                            + ":Unable to show the rich-text upgrade dialog localizedMessage:"
                            + e.getLocalizedMessage());
                }
            }
            return unit;
        }
        int mode = InputToolBar.MODE_NONE;
        // The free-session dialog needs four things: the session initialised and not bypassed, the
        // dialog not yet shown, and the captured selection still valid on the toolbar.
        if (!ErrorReporter.getInstance().shouldBypassInit() && !FreeEditSession.bypassed && FreeEditSession.initialized
                && !FreeEditSession.freeSessionDialogShown && toolBar.isSelectionValid(selection)) {
            try {
                ToolBarPostAction onConfirm = new ToolBarPostAction(toolBar, selection);
                Regex pattern = MessageDialog.lineBreakPattern;
                Dialog dialog = DialogLauncher.show(activity, DialogData.FREE_SESSION, onConfirm, null);
                // The flag is set only when the dialog is really showing. A null dialog or a
                // failed show leaves it false, so a later call can try again.
                if (dialog != null && dialog.isShowing()) {
                    FreeEditSession.freeSessionDialogShown = true;
                }
            } catch (RuntimeException e) {
                Log.e("InputToolBar",
                        Thread.currentThread().getName()
                        + ":Unable to show the free rich-text session dialog localizedMessage:"
                        + e.getLocalizedMessage());
            }
        }
        return unit;
    }
}
