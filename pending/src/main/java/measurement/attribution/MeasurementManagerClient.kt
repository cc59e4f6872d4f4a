package measurement.attribution

import kotlinx.coroutines.async
import android.net.Uri
import android.view.InputEvent
import com.google.common.util.concurrent.ListenableFuture
import measurement.api.AttributionRequest
import measurement.api.MeasurementApi
import measurement.api.RegisterRequest
import measurement.api.WebSourceRequest
import measurement.api.WebTriggerRequest
import kotlinx.coroutines.Dispatchers

/**
 * Each working call builds a scope from Dispatchers.Default, starts the matching lambda in it with async, and
 * returns the result wrapped by J6.b_2.b.
 */
class MeasurementManagerClient(val api: MeasurementApi) {

    fun deleteRegistrations(deletionRequest: AttributionRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    fun getMeasurementApiStatus(): ListenableFuture<*> {
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        return J6.b_2.b(scope.async(block = DeleteRegistrationsLambda(this) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?))
    }

    fun registerSources(request: RegisterRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    /**
     * event may be null and reaches the api as given.
     */
    fun registerSource(attributionSource: Uri, event: InputEvent?): ListenableFuture<*> {
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        return J6.b_2.b(scope.async(block = RegisterSourceLambda(this, attributionSource, event) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?))
    }

    fun registerTrigger(trigger: Uri): ListenableFuture<*> {
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        return J6.b_2.b(scope.async(block = RegisterTriggerLambda(this, trigger) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?))
    }

    fun registerWebSource(request: WebSourceRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    fun registerWebTrigger(request: WebTriggerRequest): ListenableFuture<*> {
        throw NullPointerException()
    }
}
