/*
 * Kotlin one-argument callback bound to the lock manager activity. Mode 0 re-renders the settings.
 * Any other mode reads the argument as a Boolean and, when it is true, shows the security
 * questions dialog, whose callback re-renders the settings. Unit is returned in every case.
 */
package app.lock.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


import com.lp.diary.time.lock.feature.lock.LockManagerActivity;

public final class LockManagerListener implements Function1 {
    public final int mode;
    public final LockManagerActivity lockManagerActivity;

    public LockManagerListener(LockManagerActivity lockManagerActivity, int mode) {
        this.mode = mode;
        this.lockManagerActivity = lockManagerActivity;
    }


    @Override
    public Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        switch (mode){
            case 0:
                lockManagerActivity.renderSettings();
                break;
            default:
                // The argument must be a Boolean in this branch; any other type fails the cast.
                Boolean needAutoUpdate= (Boolean) o;
                if(true ==needAutoUpdate){
                    SecurityQuestionsDialog.show(lockManagerActivity, true, ok -> { lockManagerActivity.renderSettings(); return Unit.INSTANCE; });
                }
                break;
        }
        return unit;
    }
}
