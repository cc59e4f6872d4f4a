/*
 * Sends AliyunpanAction events as app-local broadcasts and exposes a filter that matches all of
 * them.
 */
package garrofen.client

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alicloud.databox.opensdk.AliyunpanAction

object GarrofenBroadcaster {
    /**
     * Built from every enum value, so a receiver registered with it hears each action.
     */
    @JvmField val actionFilter: IntentFilter = IntentFilter().apply {
        AliyunpanAction.values().forEach { addAction(it.name) }
        priority = IntentFilter.SYSTEM_HIGH_PRIORITY
    }

    @JvmStatic
    fun sendActionWithMessage(context: Context, action: AliyunpanAction, message: String?, messageType: Int) {
        // Bit 4 of messageType suppresses the message: 12 sends none, while 8 keeps it.
        val adjustedMessage = if (messageType and 4 != 0) null else message
        sendAction(context, action, adjustedMessage, null)
    }

    @JvmStatic
    fun sendAction(context: Context, action: AliyunpanAction, message: String? = null, failureType: String? = null) {
        val intent = Intent(action.name)
        // Null and empty strings both leave the extra absent.
        if (!message.isNullOrEmpty()) {
            intent.putExtra("message", message)
        }
        if (!failureType.isNullOrEmpty()) {
            intent.putExtra("garrofen_failure_type", failureType)
        }
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        val manager = LocalBroadcastManager.getInstance(context)
        manager.sendBroadcast(intent)
    }
}
