/*
 * Handles a failed UpdateFile call. It maps the exception to an auth error in errorRef, may keep
 * the raw exception, clears the file URL and releases the latch.
 */
package cloud.alvania

import android.util.Log
import com.alicloud.databox.opensdk.Consumer
import com.lp.common.cloud.data.error.CloudAuthInvalidException

class UpdateFileErrorHandler(
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val driver: AliPanDriveImpl,
    private val fileIdRef: String?,
    private val resultRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val fileUrlRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val latch: java.util.concurrent.CountDownLatch
) : Consumer<Any?> {

    override fun accept(data: Any?) {
        val cloudClient = data as Exception
        Log.i("CloudDrive", Thread.currentThread().name + ":" + "UpdateFile failed: " + cloudClient)
        val toAuthInvalidException: CloudAuthInvalidException? =
            driver.toAuthInvalidException(cloudClient, "UpdateFile", true)
        errorRef.element = toAuthInvalidException
        // fileIdRef is only checked for null, to decide whether resultRef keeps the raw exception.
        if (fileIdRef != null) {
            resultRef.element = cloudClient
        }
        // Each failure sets the URL to an empty string rather than leaving an earlier value in
        // place.
        fileUrlRef.element = ""
        latch.countDown()
    }
}
