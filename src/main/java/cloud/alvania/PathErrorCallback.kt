/*
 * Handles failures for two operations, with a constructor for each that fixes kind. Kind 0 reports
 * a failed path lookup: it logs the driveId and filePath and stores the raw exception in errorRef.
 * Kind 1 reports a failed download build: errorRef gets the auth mapping and downloadFailureRef
 * gets the raw exception. Both kinds release the latch once.
 */
package cloud.alvania

import com.alicloud.databox.opensdk.Consumer
import android.util.Log
import com.lp.common.cloud.data.error.CloudAuthInvalidException

/**
 * The constructor is private so that kind always matches the fields it needs: kind 1 is built only
 * with a driver and a downloadFailureRef.
 */
class PathErrorCallback private constructor(
    private val kind: Int,
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val latch: java.util.concurrent.CountDownLatch,
    private val driveId: String?,
    private val filePath: String?,
    private val driver: AliPanDriveImpl?,
    private val downloadFailureRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>?
) : Consumer<Any?> {

    /**
     * Lookup form: kind 0, with no driver or downloadFailureRef.
     */
    constructor(
        driveId: String?,
        filePath: String?,
        errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
        latch: java.util.concurrent.CountDownLatch
    ) : this(0, errorRef, latch, driveId, filePath, null, null)

    /**
     * Download-build form: kind 1, with driveId and filePath left null.
     */
    constructor(
        errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
        driver: AliPanDriveImpl,
        downloadFailureRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
        latch: java.util.concurrent.CountDownLatch
    ) : this(1, errorRef, latch, null, null, driver, downloadFailureRef)

    override fun accept(data: Any?) {
        val cloudClient = data as Exception
        when (kind) {
            0 -> {
                // Example: driveId d1 and filePath /a give "GetFileByPath failed: <exception>
                // driveId = d1 filePath = /a". A null value appears as "null".
                val content =
                    StringBuilder("GetFileByPath failed: ").append(cloudClient).append(" driveId = ")
                        .append(driveId).append(" filePath = ")
                        .append(filePath)
                        .toString()
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "CloudDrive")
                errorRef.element = cloudClient
                latch.countDown()
            }
            else -> {
                Log.i("CloudDrive", Thread.currentThread().name + ":" + "buildDownload failed " + cloudClient)
                val toAuthInvalidException: CloudAuthInvalidException? =
                    driver!!.toAuthInvalidException(cloudClient, "BuildDownload", true)
                errorRef.element = toAuthInvalidException
                downloadFailureRef!!.element = cloudClient
                latch.countDown()
            }
        }
    }
}
