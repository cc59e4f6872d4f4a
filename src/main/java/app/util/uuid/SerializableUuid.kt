/*
 * Carries a Uuid through Java serialization as two longs, most significant first. writeExternal
 * and readExternal must keep that same order. The public no-argument constructor lets
 * Externalizable create the object before readExternal fills it. readResolve then makes
 * deserialization return a Uuid instead of this wrapper.
 */
package app.util.uuid

import java.io.Externalizable
import java.io.ObjectInput
import java.io.ObjectOutput
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class SerializableUuid() : Externalizable {
    var mostSigBits: Long = 0L
    var  leastSigBits: Long = 0L

    override fun readExternal(input: ObjectInput) {
        mostSigBits = input.readLong()
        leastSigBits = input.readLong()
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeLong(mostSigBits)
        output.writeLong(leastSigBits)
    }

    // Swaps the serialized form back for a Uuid; all-zero bits map to the NIL instance
    private fun readResolve(): Any =
        if (mostSigBits == 0L && leastSigBits == 0L) {
            Uuid.NIL
        } else {
            // Any other pair, for example mostSigBits 1 and leastSigBits 2, builds a new Uuid from
            // those two longs.
            Uuid.fromLongs(
                mostSigBits,
                leastSigBits
            )
        }

    companion object {
        private const val serialVersionUID = 0L
    }
}
