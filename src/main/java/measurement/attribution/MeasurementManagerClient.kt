/*
 * Bridges the suspending MeasurementApi to callers that expect ListenableFuture. The working calls
 * each wrap their arguments in a small suspend lambda class that holds this client, and that class
 * reaches back through api to make the real call. Every call creates its own scope, which nothing
 * else keeps or cancels.
 */
package measurement.attribution

import kotlinx.coroutines.async
import android.net.Uri
import android.view.InputEvent
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.asListenableFuture
import androidx.privacysandbox.ads.adservices.measurement.DeletionRequest as AttributionRequest
import androidx.privacysandbox.ads.adservices.measurement.MeasurementManager as MeasurementApi
import androidx.privacysandbox.ads.adservices.measurement.SourceRegistrationRequest as RegisterRequest
import androidx.privacysandbox.ads.adservices.measurement.WebSourceRegistrationRequest as WebSourceRequest
import androidx.privacysandbox.ads.adservices.measurement.WebTriggerRegistrationRequest as WebTriggerRequest
import kotlinx.coroutines.Dispatchers

/**
 * Each working call builds a scope from Dispatchers.Default, starts the matching lambda in it with async, and
 * returns the result as a ListenableFuture.
 */
class MeasurementManagerClient(val api: MeasurementApi) {

    fun deleteRegistrations(deletionRequest: AttributionRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    fun getMeasurementApiStatus(): ListenableFuture<*> {
        // A fresh scope per call has its own Job, so a failure in one request does not cancel any
        // other request.
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        // The cast is valid because a suspend function taking the scope as its first parameter and
        // one taking it as receiver have the same runtime shape. An exception thrown by the api
        // completes the future exceptionally instead of escaping.
        return scope.async(block = DeleteRegistrationsLambda(this) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?).asListenableFuture()
    }

    fun registerSources(request: RegisterRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    fun registerSource(attributionSource: Uri, event: InputEvent?): ListenableFuture<*> {
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        // The event may be null, and it is passed through to the api unchanged.
        return scope.async(block = RegisterSourceLambda(this, attributionSource, event) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?).asListenableFuture()
    }

    fun registerTrigger(trigger: Uri): ListenableFuture<*> {
        val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.Default)
        // The lambda returns Unit, so the future completes with Unit once the trigger is
        // registered.
        return scope.async(block = RegisterTriggerLambda(this, trigger) as suspend kotlinx.coroutines.CoroutineScope.() -> Any?).asListenableFuture()
    }

    fun registerWebSource(request: WebSourceRequest): ListenableFuture<*> {
        throw NullPointerException()
    }

    fun registerWebTrigger(request: WebTriggerRequest): ListenableFuture<*> {
        throw NullPointerException()
    }
}
