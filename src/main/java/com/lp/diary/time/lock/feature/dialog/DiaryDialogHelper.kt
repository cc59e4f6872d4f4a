/*
 * Holds dialog helper types; here only the InputMethod enum with two choices.
 */
package com.lp.diary.time.lock.feature.dialog

object DiaryDialogHelper {
    enum class InputMethod {
        MBK,
        CLOUD_DIR
    }
}
