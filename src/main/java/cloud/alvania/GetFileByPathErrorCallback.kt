/*
 * Logs a failed GetFileByPath call and releases the latch, passing the exception on only when
 * asked to.
 */
package cloud.alvania

import com.alicloud.databox.opensdk.Consumer

class GetFileByPathErrorCallback(
    private val propagateError: Boolean,
    private val errorRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val latch: java.util.concurrent.CountDownLatch
) : Consumer<Any?> {

    override fun accept(data: Any?) {
        val cloudClient = data as Exception
        com.tencent.mm.opensdk.modelbiz.a_2.s(
            Thread.currentThread().name,
            ":",
            "GetFileByPath failed: $cloudClient",
            "CloudDrive"
        )
        // When propagateError is false, errorRef is left untouched while the latch is still
        // released.
        if (propagateError) {
            errorRef.element = cloudClient
        }
        latch.countDown()
    }
}
