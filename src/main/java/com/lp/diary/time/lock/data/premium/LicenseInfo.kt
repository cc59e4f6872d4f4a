/*
 * Holds a license's codes, device counts and restrictions; generateValidationCode hashes
 * licenseCode, generatedTime and validationHash joined as one text string.
 */
package com.lp.diary.time.lock.data.premium

data class LicenseInfo(
    val licenseCode: String,
    val generatedTime: Long,
    val validationHash: String,
    val deviceBinding: String? = null,
    val maxDeviceCount: Int = 1,
    val currentDeviceCount: Int = 0,
    val issuedBy: String = "system",
    val licenseVersion: Int = 1,
    val restrictions: List<String> = emptyList(),
    val metadata: Map<String, Any> = emptyMap()
) {
    fun generateValidationCode(): String {
        return hashString(licenseCode + generatedTime + validationHash).take(16)
    }
    
    // Polynomial (31-based) string hash rendered in hex
    private fun hashString(input: String): String {
        var hash = 0
        for (ch in input) {
            // Int overflow wraps silently; e.g. "ab" gives 97, then 97*31+98 = 3105, which becomes
            // hex "00000c21".
            hash = (hash shl 5) - hash + ch.code
        }
        // Negative hashes keep a minus sign, so output is 8 or 9 characters.
        return hash.toString(16).padStart(8, '0')
    }
    
    fun hasRestriction(restriction: String): Boolean {
        return restrictions.contains(restriction)
    }
    
    fun isDeviceLimitReached(): Boolean {
        // With the default counts of 0 and 1 this returns false.
        return currentDeviceCount >= maxDeviceCount
    }
}
