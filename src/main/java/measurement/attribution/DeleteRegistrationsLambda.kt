/*
 * Coroutine body used by MeasurementManagerClient.getMeasurementApiStatus; it returns whatever
 * status the client's api reports.
 */
package measurement.attribution

import kotlinx.coroutines.CoroutineScope

class DeleteRegistrationsLambda(val state: MeasurementManagerClient) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return state.api.getMeasurementApiStatus()
    }
}
