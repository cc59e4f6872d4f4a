package style

/**
 * A set of style attributes by name. [mergeFrom] takes from another node the attributes this one
 * has not set yet, so the first node merged wins.
 */
class StyleNode {
    @JvmField
    val attributes: LinkedHashMap<String, Any?> = LinkedHashMap()

    fun set(name: String, value: Any?): StyleNode {
        attributes[name] = value
        return this
    }

    fun get(name: String): Any? = attributes[name]

    fun mergeFrom(other: StyleNode?): StyleNode {
        if (other != null) {
            for ((name, value) in other.attributes) {
                if (!attributes.containsKey(name)) {
                    attributes[name] = value
                }
            }
        }
        return this
    }
}
