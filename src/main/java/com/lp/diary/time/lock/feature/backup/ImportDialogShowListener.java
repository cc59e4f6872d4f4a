/*
 * Wires the positive button of an import AlertDialog once the dialog is shown. The constructor
 * used sets the mode: kind 0 for a plain EditText, kind 1 for an AutoCompleteTextView. Either way
 * the button gets a MultiActionClickListener carrying the input, the activity, the initial text
 * and the dialog, with action code 5 or 4.
 */
package com.lp.diary.time.lock.feature.backup;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.diary.dispatch.MultiActionClickListener;

/**
 * Import dialog OnShowListener: sets the click listener of the dialog's button once the dialog is shown.
 */
public final class ImportDialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Set to 0 by the EditText constructor and to 1 by the AutoCompleteTextView one; onShow relies
     * on this to know its cast is valid.
     */
    public final int kind;
    public final AlertDialog dialog;
    public final EditText input;
    public final ThirdPartyImportFlowActivity activity;
    public final String initialText;

    public ImportDialogShowListener(AlertDialog dialog, EditText editText, ThirdPartyImportFlowActivity activity, String text) {
        this.kind = 0;
        this.dialog = dialog;
        this.input = editText;
        this.activity = activity;
        this.initialText = text;
    }

    public ImportDialogShowListener(AlertDialog dialog, ThirdPartyImportFlowActivity activity, AutoCompleteTextView autoCompleteTextView, String text) {
        this.kind = 1;
        this.dialog = dialog;
        this.activity = activity;
        this.input = autoCompleteTextView;
        this.initialText = text;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                AlertDialog alertDialog = dialog;
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(input, activity, initialText, alertDialog, 5));
                return;
            default:
                AlertDialog shownDialog = dialog;
                // The cast holds because only the constructor that takes an AutoCompleteTextView
                // sets kind 1. The argument order passed here differs from case 0.
                shownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiActionClickListener(activity, (AutoCompleteTextView) input, initialText, shownDialog, 4));
                return;
        }
    }
}
