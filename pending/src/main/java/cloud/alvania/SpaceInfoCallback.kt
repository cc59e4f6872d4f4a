/*
 * Turns cloud client responses into a value in a shared ref and then releases a latch, with kind
 * choosing what is stored. The two-argument constructor gives kind 0, which reads personal space
 * info from the JSON body.
 */
package cloud.alvania

import garrofen.client.CloudClient
import com.alicloud.databox.opensdk.Consumer
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

class SpaceInfoCallback(
    private val resultRef: Ref.ObjectRef<Any?>,
    private val latch: java.util.concurrent.CountDownLatch,
    private val kind: Int
) : Consumer<Any?> {

    /**
     * Takes latch and resultRef in the opposite order from the primary constructor and fixes kind
     * to 0.
     */
    constructor(latch: CountDownLatch, resultRef: Ref.ObjectRef<Any?>) : this(resultRef, latch, 0)

    override fun accept(data: Any?) {
        when (kind) {
            0 -> {
                // Stores the free space (total minus used) when the response has it
                val personalSpaceInfo = (data as CloudClient).body.asJson()
                    .optJSONObject("personal_space_info")
                if (personalSpaceInfo != null) {
                    val used = personalSpaceInfo.optLong("used_size")
                    val total = personalSpaceInfo.optLong("total_size")
                    resultRef.element = total - used
                }
                latch.countDown()
            }
            // Kinds 1 and 2 hand over the client itself, not a parsed value.
            1, 2 -> {
                val cloudClient = data as CloudClient
                resultRef.element = cloudClient
                latch.countDown()
            }
            else -> {
                // Every other kind expects an Exception; any other data fails the cast.
                val error = data as Exception
                resultRef.element = error
                latch.countDown()
            }
        }
    }
}
