/*
 * Indexes CA certificates by subject principal so OkHttp's TLS code can find the trusted
 * certificate that issued and signed a given certificate. The constructor groups certificates into
 * insertion-ordered sets keyed by subject. Lookup first narrows to the certificate's issuer
 * principal, then tests signatures in that order.
 */
package app.net.certificate

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class IssuerCertificateIndex(
    vararg caCerts: X509Certificate
) : okhttp3.internal.tls.TrustRootIndex {
    private val issuersByPrincipal =
        LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

    init {
        for (caCert in caCerts) {
            val subjectPrincipal = caCert.subjectX500Principal
            // Certificates with the same subject share one set, and the same certificate passed
            // twice is stored only once, because LinkedHashSet drops duplicates by equals.
            issuersByPrincipal
                .getOrPut(subjectPrincipal) { LinkedHashSet() }
                .add(caCert)
        }
    }

    // Returns the first CA certificate whose public key verifies the given certificate, or null
    override fun findByIssuerAndSignature(certificate: X509Certificate): X509Certificate? {
        val candidates = issuersByPrincipal[certificate.issuerX500Principal]
            ?: return null
        return candidates.firstOrNull { issuerCertificate ->
            try {
                // verify throws when the key does not match or the signature is bad, and the catch
                // treats that as a rejected candidate, so the search moves to the next one instead
                // of failing.
                certificate.verify(issuerCertificate.publicKey)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other === this || other is IssuerCertificateIndex &&
            other.issuersByPrincipal == issuersByPrincipal

    override fun hashCode(): Int = issuersByPrincipal.hashCode()
}
