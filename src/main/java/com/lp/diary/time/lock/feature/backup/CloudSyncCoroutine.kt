/*
 * Starts a WebDAV cloud sync for the session's activity, or opens a configuration prompt when no
 * WebDAV config is stored. The session's login callback is handed to CloudDriveManager before
 * either branch runs. Any exception along the way goes to that same callback as a login failure.
 */
package com.lp.diary.time.lock.feature.backup

import android.util.Log
import app.callbacks.DispatchingHandler
import app.cloud.WebDavConfigHolder
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.feature.dialog.DialogActionHandler
import app.util5.AppUtils
import app.teltador.SwitchCallback
import per.goweii.layer.dialog.DialogLayer
import java.util.UUID

class CloudSyncCoroutine(private val session: WebDavSyncSession) {
    suspend fun run() {
        try {
            session.statusMessage = UUID.randomUUID().toString()
            if (session.statusMessage != null) {
                val manager = CloudDriveManager
                manager.setupListener(session.loginCallback)
                // A stored WebDAV config counts as already logged in, so the code goes straight to
                // the drive's login check before syncing.
                if (WebDavConfigHolder.getWebDavConfig() != null) {
                    Log.i("CloudDrive", Thread.currentThread().getName() + ":已经登录过，直接开始同步")
                    manager.initDriveAndCheckLoginBeforeSync(session.activity, DriveType.WEBDAV)
                } else {
                    Log.i("CloudDrive", Thread.currentThread().getName() + ":未登录过，需要配置")
                    // Without a config, a dialog is built from dialog_find_file, with handlers
                    // bound to tv_find_file, to tv_cancel and to the layer being hidden.
                    val switchCallback = SwitchCallback(27)
                    val layer = DialogLayer(session.activity)
                    layer.c0(R.layout.dialog_find_file)
                    layer.b0()
                    layer.P_3().h = 17
                    AppUtils.showLayerWithListener(layer, R.id.tv_find_file, DispatchingHandler(13, switchCallback))
                    AppUtils.showLayerWithDismissListener(layer, R.id.tv_cancel, null)
                    AppUtils.addLayerHideCallback(layer, DialogActionHandler(4))
                    layer.O()
                }
            }
        } catch (e: Exception) {
            session.loginCallback.onLoginFail(e)
        }
    }
}
