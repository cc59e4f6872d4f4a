package app.notebook.ui

/**
 * Key equality uses configuration and width together. It is only a valid map key if CoverConfiguration
 * has consistent equals and hashCode.
 */
class RenderConfigKey(
    val configuration: CoverConfiguration,
    val width: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RenderConfigKey) return false
        if (configuration != other.configuration) return false
        if (width != other.width) return false
        return true
    }

    override fun hashCode(): Int {
        var result = configuration.hashCode()
        // Standard 31-multiplier combination. It must stay consistent with equals.
        result = 31 * result + width.hashCode()
        return result
    }

    override fun toString(): String = "Key(configuration=$configuration, width=$width)"
}
