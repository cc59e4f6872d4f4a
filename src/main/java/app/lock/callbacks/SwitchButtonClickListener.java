/*
 * Click handler that calls setChecked(true, true) on its switch button. Both branches make the
 * same call, so mode does not change the behaviour.
 */
package app.lock.callbacks;

import android.view.View;

import com.lp.common.uimodule.switcher.SwitchButton;

public final class SwitchButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final SwitchButton switchButton;

    public SwitchButtonClickListener(SwitchButton switchButton, int mode) {
        this.mode = mode;
        this.switchButton = switchButton;
    }

    // mode 0 用于锁管理页，其他值用于实验室页
    @Override
    public void onClick(View v) {
        switch (mode){
            case 0:switchButton.setChecked(true, true); break;
            default:switchButton.setChecked(true, true); break;
        }
    }
}
