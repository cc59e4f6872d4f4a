package measurement.attribution

import sf.A_2

/**
 * Coroutine body for getMeasurementApiStatus. Scope is unused; only state.api is called.
 */
class DeleteRegistrationsLambda(val state: MeasurementManagerClient) : suspend (A_2) -> Any? {
    override suspend fun invoke(scope: A_2): Any? {
        return state.api.getMeasurementApiStatus()
    }
}
