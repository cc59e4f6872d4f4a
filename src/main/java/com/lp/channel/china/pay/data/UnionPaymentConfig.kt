package com.lp.channel.china.pay.data

/**
 * Only merchant, certificate, key and callback fields must be supplied; signMethod and version
 * have fixed defaults.
 */
data class UnionPaymentConfig(
    val merId: String,           // Merchant ID
    val certId: String,          // Merchant certificate ID
    val privateKey: String,      // Private key
    val publicKey: String,       // Public key
    val frontUrl: String,        // Frontend callback URL
    val backUrl: String,         // Backend callback URL
    val signMethod: String = "01", // Signature method
    val version: String = "5.1.0"  // Protocol version
)
