/*
 * A version made of major, minor and patch numbers plus a pre-release label. Ordering compares a
 * lazily built BigInteger held by each instance and computed once on first use, while equality and
 * hashing use only major, minor and patch.
 */
package app.layout

import app.database.DispatchLambda
import java.math.BigInteger

class AppVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String
) : Comparable<AppVersion> {

    private val fullBigVersion: Lazy<*> = lazy(DispatchLambda(kind = 11, target = this))

    override fun compareTo(other: AppVersion): Int {
        val a = this@AppVersion.fullBigVersion
        val b = other.fullBigVersion
        // Both lazies are forced here; the cast throws if the computed value is not a BigInteger.
        return (a.value as BigInteger).compareTo(b.value as BigInteger)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AppVersion) {
            return false
        }
        return major == other.major && minor == other.minor && patch == other.patch
    }

    /**
     * Example: 1.0.0 hashes as ((17·31+1)·31+0)·31+0 = 507408.
     */
    override fun hashCode(): Int {
        var result = 17
        result = result * 31 + major
        result = result * 31 + minor
        result = result * 31 + patch
        return result
    }

    override fun toString(): String {
        // Example: 1.2.3 with preRelease rc1 prints 1.2.3-rc1; an empty preRelease adds no suffix.
        val suffix = if (!preRelease.isEmpty()) "-" + preRelease else ""
        return "$major.$minor.$patch$suffix"
    }

    companion object {
        init {
            AppVersion(0, 0, 0, "")
        }

        @JvmField
        val MIN: AppVersion = AppVersion(0, 1, 0, "")

        init {
            AppVersion(1, 0, 0, "")
        }
    }
}
