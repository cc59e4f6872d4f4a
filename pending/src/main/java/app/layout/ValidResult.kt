/*
 * Holds a value whose checks have passed so far; each C call either keeps this result or switches
 * to a FailedResult that carries the message.
 */
package app.layout

import androidx.window.core.SpecificationComputer.VerificationMode
import com.google.android.gms.internal.auth.m_2

internal class ValidResult(
    private val value: Any,
    private val verificationMode: VerificationMode,
    private val verifier: VerificationLogger
) : m_2() {

    override fun C(message: String, predicate: Function1<Any?, Any?>): m_2 {
        // The predicate must return a Boolean; any other return type makes this cast throw.
        if (predicate.invoke(value) as Boolean) {
            return this
        }
        return FailedResult(value, message, verifier, verificationMode)
    }

    override fun j(): Any {
        return value
    }
}
