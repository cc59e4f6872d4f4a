/*
 * Checks that AppUtils.resolveTypeArgument finds String as argument 0 of Iterable for a class that
 * implements Iterable<String> directly.
 */
package app.util5

import org.junit.Assert.assertEquals
import org.junit.Test

class TypeArgumentTest {

    class Words : Iterable<String> {
        override fun iterator(): Iterator<String> = emptyList<String>().iterator()
    }

    @Test
    fun aPlainClassGivesTheTypeArgumentOfTheInterfaceItImplements() {
        assertEquals(String::class.java, AppUtils.resolveTypeArgument(Words::class.java, Iterable::class.java, 0))
    }
}
