package app.feature2

/** The camera supports no combination of the requested features. */
object UnsupportedFeatureGroup : FeatureStatus {
    override fun toString(): String = "Unsupported"
}
