/*
 * Handles a failed GetDriveInfo call by putting the mapped auth exception into errorRef and then
 * releasing the latch.
 */
package cloud.alvania

import android.util.Log
import com.alicloud.databox.opensdk.Consumer

class DriveInfoErrorCallback(
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val driver: AliPanDriveImpl,
    private val needAuthRefresh: Boolean,
    private val failOnNull: Boolean,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val latch: java.util.concurrent.CountDownLatch
) : Consumer<Any?> {

    override fun accept(data: Any?) {
        val cloudClient = data as Exception
        Log.i("CloudDrive", Thread.currentThread().name + ":" + "GetDriveInfo failed: " + cloudClient)
        val toAuthInvalidException = driver.toAuthInvalidException(
            cloudClient,
            "GetDriveInfo",
            needAuthRefresh
        )
        errorRef.element = toAuthInvalidException
        // The raw exception goes to resultRef only when mapping gives null and failOnNull is set.
        // This lets a caller tell a non-auth failure apart from an auth one.
        if (toAuthInvalidException == null && failOnNull) {
            resultRef.element = cloudClient
        }
        latch.countDown()
    }
}
