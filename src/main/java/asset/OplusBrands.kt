package asset

/** The lowercase brand and manufacturer names of the Oplus family (OPPO, OnePlus, realme). */
object OplusBrands {
    @JvmField
    val NAMES: Set<String> = setOf("oppo", "oneplus", "realme")
}
