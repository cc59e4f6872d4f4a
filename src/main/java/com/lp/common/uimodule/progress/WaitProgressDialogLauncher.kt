/*
 * Creates the wait dialog, binds its callback, data and mode, shows it at once and then applies
 * the colours and texts. It returns the fragment, or null when the activity is finishing.
 */
package com.lp.common.uimodule.progress

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import dialogs.JsonlLineReader
import app.progress2.ProgressDetail

object WaitProgressDialogLauncher {

    fun show(
        activity: AppCompatActivity,
        cancelBtnColor: Int,
        cardBgColor: Int,
        title: String,
        titleColor: Int,
        desc: String,
        hideCancel: Boolean,
        observerId: String,
        progressData: MutableLiveData<ProgressDetail>?,
        progressColor: Int,
        bgColor: Int,
        mode: WaitProgressDialogFragment.DialogMode = WaitProgressDialogFragment.DialogMode.STANDARD,
        callback: JsonlLineReader?,
        tag: String = WaitProgressDialogFragment::class.java.simpleName,
    ): WaitProgressDialogFragment? {
        // A finishing activity gets no dialog, and the caller receives null.
        if (activity.isFinishing) return null

        val dialog = WaitProgressDialogFragment()

        // Bound before showNow so that onViewCreated attaches the observer to this LiveData and
        // reads the right mode.
        dialog.bind(callback, observerId, progressData, mode)
        // showNow commits immediately, so updateState runs on a dialog that is already added.
        dialog.showNow(activity.supportFragmentManager, tag)
        dialog.updateState(
            cancelBtnColor = cancelBtnColor,
            cardBgColor = cardBgColor,
            title = title,
            titleColor = titleColor,
            desc = desc,
            hideCancel = hideCancel,
            progressColor = progressColor,
            bgColor = bgColor,
        )
        return dialog
    }
}
