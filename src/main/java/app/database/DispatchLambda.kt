/*
 * Wraps several unrelated zero-argument actions in one function object: invoke switches on the
 * integer kind and casts target to the type that case expects, so a kind paired with the wrong
 * target fails with ClassCastException, and any unlisted kind throws IllegalStateException through
 * error.
 */
package app.database

import app.launch.BaseBindingFragment
import app.layout.AppVersion
import java.math.BigInteger
import kotlin.jvm.internal.Lambda

/** A no-argument function whose behaviour is selected by [kind]; [target] is the captured receiver. */
class DispatchLambda(@JvmField val kind: Int, @JvmField val target: Any?) :
    Lambda<Any?>(0), Function0<Any?> {

    public override fun invoke(): Any? {
        when (kind) {
            0 -> return (target as StatementHolder).createStatement()
            11 -> {
                val version = target as AppVersion
                // Packs the three parts into one number, major above bit 64, minor above bit 32
                // and patch at the bottom, so version 1.2.3 gives 2^64 + 2·2^32 + 3.
                return BigInteger.valueOf(version.major.toLong())
                    .shiftLeft(32)
                    .or(BigInteger.valueOf(version.minor.toLong()))
                    .shiftLeft(32)
                    .or(BigInteger.valueOf(version.patch.toLong()))
            }
            23 -> {
                val factory = (target as BaseBindingFragment<*>).defaultViewModelProviderFactory
                return factory
            }

            27 -> return target as List<*>
            else -> error("tag $kind: library copy or unreached, see DispatchLambdaLibraryCopies.kt / DispatchLambdaUnreached.kt")
        }
    }
}

