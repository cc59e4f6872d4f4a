package random

import cache.BitmapCache2
import java.util.Random

class ThreadLocalRandom : AbstractRandom() {
    val randomHolder = BitmapCache2(12)
    override val random: java.util.Random
        get() {
            // Each access returns whatever randomHolder holds at that moment. Anything other than
            // a Random throws ClassCastException.
            return randomHolder.get() as Random
        }
}
