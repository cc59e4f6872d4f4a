/*
 * Holds a constructor that takes a Context and does nothing with it.
 */
package com.lp.common.uimodule.windowpreferences;

import android.content.Context;

public class WindowPreferencesManager {

    public WindowPreferencesManager(Context context) {
    }
}
