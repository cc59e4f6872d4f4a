/*
 * Coroutine body for MeasurementManagerClient.registerSource; it forwards the source uri and the
 * optional input event to the client's api.
 */
package measurement.attribution

import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.CoroutineScope

class RegisterSourceLambda(
    val state: MeasurementManagerClient,
    val uri: Uri,
    val event: InputEvent?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        state.api.registerSource(uri, event)
    }
}
