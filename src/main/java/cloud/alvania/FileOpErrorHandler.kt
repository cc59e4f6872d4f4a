/*
 * Handles failed file calls for two operations chosen by kind. Each logs the exception, stores its
 * auth mapping in errorRef, may store the raw exception and releases the latch.
 */
package cloud.alvania

import android.util.Log
import com.alicloud.databox.opensdk.Consumer
import com.lp.common.cloud.data.error.CloudAuthInvalidException

class FileOpErrorHandler(
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val driver: AliPanDriveImpl,
    private val fileIdRef: String?,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val latch: java.util.concurrent.CountDownLatch,
    private val kind: Int
) : Consumer<Any?> {

    override fun accept(data: Any?) {
        val cloudClient = data as Exception
        // kind 0 maps with the operation label CreateFile, and every other kind uses
        // CompleteUpload.
        when (kind) {
            0 -> {
                Log.i("CloudDrive", Thread.currentThread().name + ":" + "GetFileList failed: " + cloudClient)
                val toAuthInvalidException: CloudAuthInvalidException? =
                    driver.toAuthInvalidException(cloudClient, "CreateFile", true)
                errorRef.element = toAuthInvalidException
                // fileIdRef is only tested for null, as a switch for keeping the raw exception in
                // resultRef.
                if (fileIdRef != null) {
                    resultRef.element = cloudClient
                }
                latch.countDown()
            }
            else -> {
                Log.i("CloudDrive", Thread.currentThread().name + ":" + "CompleteUpload failed: " + cloudClient)
                val toAuthInvalidException: CloudAuthInvalidException? =
                    driver.toAuthInvalidException(cloudClient, "CompleteUpload", true)
                errorRef.element = toAuthInvalidException
                if (fileIdRef != null) {
                    resultRef.element = cloudClient
                }
                latch.countDown()
            }
        }
    }
}
