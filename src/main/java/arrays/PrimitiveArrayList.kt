package arrays

/**
 * A read-only list view over an array whose component type is primitive (int[], long[], ...),
 * reading through java.lang.reflect.Array so each element comes out boxed. [kind] 1 is the only
 * kind the app builds (AppUtils.asIterable).
 */
class PrimitiveArrayList(val kind: Int, val array: Any) : AbstractList<Any?>() {

    init {
        require(array.javaClass.isArray) { "not an array: ${array.javaClass}" }
    }

    override val size: Int
        get() = java.lang.reflect.Array.getLength(array)

    override fun get(index: Int): Any? = java.lang.reflect.Array.get(array, index)
}
