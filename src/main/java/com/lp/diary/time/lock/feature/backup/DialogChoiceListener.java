/*
 * Handles dialog clicks in one of two ways. Kind 0 continues the third-party import on the
 * activity held in target. Any other kind treats target as a list of actions and runs the one for
 * the clicked item.
 */
package com.lp.diary.time.lock.feature.backup;

public final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                ((ThirdPartyImportFlowActivity) this.target).continueImport();
                break;
            default:
                ((kotlin.jvm.functions.Function0) ((java.util.ArrayList) this.target).get(i)).invoke();
                break;
        }
    }

    public DialogChoiceListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
