/*
 * Shows each observed value as a toast whose kind is fixed by id when the observer is built.
 */
package com.lp.diary.time.lock.feature.list

import androidx.lifecycle.Observer
import app.toast.ToastHelper

/**
 * 0: warning toast, 1: error toast, 2: info toast, else: ignores the value.
 */
class ToastObserver(private val id: Int) : Observer<Any?> {

    /**
     * For ids 0 to 2, a null or non-String value makes the cast throw. Any other id accepts only
     * null or a Boolean and shows nothing.
     */
    override fun onChanged(value: Any?) {
        when (id) {
            0 -> ToastHelper.showWarn(value as String, true)
            1 -> ToastHelper.showError(value as String, true)
            2 -> ToastHelper.showInfo(value as String, true)
            else -> value as Boolean?
        }
    }
}
