/*
 * Consumes SDK callback values in one of two ways chosen by mode. Mode 0 posts a ClientTask
 * carrying the JSON result, a permission helper and a context onto a Handler taken from the
 * target. Any other mode checks a delete response, records in a shared BooleanRef whether the file
 * is gone, then releases a CountDownLatch.
 */
package garrofen.client

import com.alicloud.databox.opensdk.Consumer
import android.content.Context
import android.os.Handler
import android.util.Log
import cloud.alvania.AliPanDriveImpl
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

class DeleteCallback(
    @JvmField val mode: Int,
    @JvmField val target: Any?,
    @JvmField val result: Any?,
    @JvmField val extra: Any?
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (mode) {
            0 -> {
                val jsonObject = value as JSONObject?
                ((target as androidx.work.impl.model.i_2).c as Handler).post(
                    ClientTask(
                        0,
                        jsonObject,
                        result as AbstractPermissionHelper,
                        extra as Context
                    )
                )
            }
            else -> {
                val response = value as ApiResponse
                val deleted = (target as AliPanDriveImpl).checkResponse(
                    response.code,
                    response.body
                )
                val removed = result as Ref.BooleanRef
                if (deleted) {
                    val message =
                        "deleteFileSync success it:" + String(response.body.target as ByteArray, Charsets.UTF_8)
                    Log.i("CloudDrive", "${Thread.currentThread().name}:$message")
                    removed.element = true
                } else if (response.code == 404) {
                    removed.element = true
                }
                (extra as CountDownLatch).countDown()
            }
        }
    }
}
