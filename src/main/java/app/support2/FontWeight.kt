/*
 * Wraps a font weight validated to 1..1000, ordered by its numeric value, and exposes 600 as
 * SemiBold.
 */
package app.support2

data class FontWeight(val weight: Int) : Comparable<FontWeight> {
    init {
        // For example, FontWeight(0) and FontWeight(1001) both throw IllegalArgumentException.
        require(weight in 1..1000) {
            "Font weight can be in range [1, 1000]. Current value: $weight"
        }
    }

    override fun compareTo(other: FontWeight): Int = this.weight.compareTo(other.weight)

    companion object {
        val SemiBold = FontWeight(600)
        private val allWeights = listOf(
            FontWeight(100), FontWeight(200), FontWeight(300),
            FontWeight(400), FontWeight(500), SemiBold,
            FontWeight(700), FontWeight(800), FontWeight(900)
        )
    }
}
