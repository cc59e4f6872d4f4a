/*
 * Backs AbstractRandom with one java.util.Random per thread, created on that thread's first use.
 */
package random

import java.util.Random

class ThreadLocalRandom : AbstractRandom() {
    val randomHolder: ThreadLocal<Random> = ThreadLocal.withInitial { Random() }
    override val random: java.util.Random
        get() {
            return randomHolder.get() as Random
        }
}
