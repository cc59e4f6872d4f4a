package measurement.attribution

import android.net.Uri
import sf.A_2

/**
 * Coroutine body for registerTrigger. It forwards uri to state.api unchanged.
 */
class RegisterTriggerLambda(
    val state: MeasurementManagerClient,
    val uri: Uri
) : suspend (A_2) -> Unit {

    override suspend fun invoke(scope: A_2) {
        state.api.registerTrigger(uri)
    }
}
