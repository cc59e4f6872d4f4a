package measurement.attribution

import android.net.Uri
import android.view.InputEvent
import com.google.common.util.concurrent.y_2
import measurement.api.AttributionRequest
import measurement.api.MeasurementApi
import measurement.api.RegisterRequest
import measurement.api.WebSourceRequest
import measurement.api.WebTriggerRequest
import sf.C_2
import sf.L_2

/**
 * Each working call builds a scope from L_2.a, starts the matching lambda in it with C_2.f, and
 * returns the result wrapped by J6.b_2.b.
 */
class MeasurementManagerClient(val api: MeasurementApi) {

    fun deleteRegistrations(deletionRequest: AttributionRequest): y_2<*> {
        throw NullPointerException()
    }

    fun getMeasurementApiStatus(): y_2<*> {
        val scope = C_2.b(L_2.a)
        return J6.b_2.b(C_2.f(scope, DeleteRegistrationsLambda(this)))
    }

    fun registerSources(request: RegisterRequest): y_2<*> {
        throw NullPointerException()
    }

    /**
     * event may be null and reaches the api as given.
     */
    fun registerSource(attributionSource: Uri, event: InputEvent?): y_2<*> {
        val scope = C_2.b(L_2.a)
        return J6.b_2.b(C_2.f(scope, RegisterSourceLambda(this, attributionSource, event)))
    }

    fun registerTrigger(trigger: Uri): y_2<*> {
        val scope = C_2.b(L_2.a)
        return J6.b_2.b(C_2.f(scope, RegisterTriggerLambda(this, trigger)))
    }

    fun registerWebSource(request: WebSourceRequest): y_2<*> {
        throw NullPointerException()
    }

    fun registerWebTrigger(request: WebTriggerRequest): y_2<*> {
        throw NullPointerException()
    }
}
