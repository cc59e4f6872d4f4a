package app.common

import java.util.regex.Pattern

/**
 * A parsed media type ("type/subtype; name=value"), as [AppUtils.parseMediaType] makes it:
 * the whole string, the lower-case type, and the parameters as names and values alternating.
 */
class MediaTypes(
    @JvmField val mediaType: String,
    @JvmField val type: String,
    @JvmField val parameterNamesAndValues: Array<String>
) {
    /** The value of the first parameter called [name] (any case), or null. */
    fun parameter(name: String): String? {
        var i = 0
        while (i < parameterNamesAndValues.size) {
            if (parameterNamesAndValues[i].equals(name, ignoreCase = true)) {
                return parameterNamesAndValues[i + 1]
            }
            i += 2
        }
        return null
    }

    override fun toString(): String = mediaType

    override fun equals(other: Any?): Boolean = other is MediaTypes && other.mediaType == mediaType

    override fun hashCode(): Int = mediaType.hashCode()

    companion object {
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        private const val QUOTED = "\"([^\"]*)\""

        @JvmField
        val typeSubtypePattern: Pattern = Pattern.compile("$TOKEN/$TOKEN")

        @JvmField
        val parameterPattern: Pattern = Pattern.compile(";\\s*(?:$TOKEN=(?:$TOKEN|$QUOTED))?")
    }
}
