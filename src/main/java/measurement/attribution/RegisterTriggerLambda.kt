/*
 * Coroutine body for MeasurementManagerClient.registerTrigger; it forwards the trigger uri to the
 * client's api.
 */
package measurement.attribution

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class RegisterTriggerLambda(
    val state: MeasurementManagerClient,
    val uri: Uri
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        state.api.registerTrigger(uri)
    }
}
