package com.google.firebase

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicInteger

/** The app's own helpers that the first commit placed under com.google.firebase.b_2. */
object b_2 {
    private val nextKey = AtomicInteger()

    /** Asks the system for [permissions]; [callback] gets true when every one was granted. */
    @JvmStatic
    fun m(activity: AppCompatActivity, permissions: Array<String>, callback: (Boolean) -> Unit) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permissions#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            callback(result.isNotEmpty() && result.values.all { it })
        }
        launcher.launch(permissions)
    }
}
