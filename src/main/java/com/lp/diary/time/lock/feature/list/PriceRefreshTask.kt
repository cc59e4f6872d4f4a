/*
 * Requests product prices in the background at most once every 18 hours. The time of the last
 * request is kept under LAST_REQ_PRICE_TIME in a PrefsStore that is created on first use.
 */
package com.lp.diary.time.lock.feature.list

import android.app.Activity
import app.dispatch4.AppUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import layout.PreferenceFactory
import app.util6.ErrorReporter
import app.common2.PrefsStore

class PriceRefreshTask(val activity: Activity) : ThreadUtils.SimpleTask<Boolean>() {


    override fun doInBackground(): Boolean {
        val listener = ListStore.store
        // create the shared store on first use
        if (PrefsStore.instance == null) {
            val context = AppUtils.context
            val store = PrefsStore(17)
            PrefsStore.prefs =
                PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
        val lastTime = PrefsStore.getLong(0L, "LAST_REQ_PRICE_TIME")
        val now = System.currentTimeMillis()
        // 18 * 3600 * 1000 = 64,800,000 ms, which fits in an Int. With the default lastTime of 0
        // on the first run, the difference always exceeds it, so a request is made.
        if (now - lastTime > 18 * 3600 * 1000) {
            if (PrefsStore.instance == null) {
                val context = AppUtils.context
                val store = PrefsStore(17)
                PrefsStore.prefs =
                    PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
                PrefsStore.instance = store
            }
            PrefsStore.instance!!
            // The time is stored before the request, so a request that fails still waits 18 hours
            // before the next try.
            PrefsStore.putLong(System.currentTimeMillis(), "LAST_REQ_PRICE_TIME")
            ErrorReporter.service().getPurchaseProductInfoList(
                activity,
                DialogActionHandler(13)
            )
        }
        // The result is always true, and onSuccess and onFail do nothing, so no outcome reaches
        // the caller.
        return true
    }

    override fun onSuccess(result: Boolean?) {

    }

    override fun onFail(t: Throwable) {

    }


}
