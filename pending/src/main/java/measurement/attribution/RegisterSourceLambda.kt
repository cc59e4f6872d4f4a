package measurement.attribution

import android.net.Uri
import android.view.InputEvent
import sf.A_2

/**
 * Coroutine body for registerSource. It forwards uri and the optional event unchanged.
 */
class RegisterSourceLambda(
    val state: MeasurementManagerClient,
    val uri: Uri,
    val event: InputEvent?
) : suspend (A_2) -> Unit {

    override suspend fun invoke(scope: A_2) {
        state.api.registerSource(uri, event)
    }
}
