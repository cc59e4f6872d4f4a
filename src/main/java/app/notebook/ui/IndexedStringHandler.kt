/*
 * Casts the argument to a String id and returns repository.loadBitmap(1600, id); every kind,
 * listed or not, makes that same call.
 */
package app.notebook.ui

class IndexedStringHandler(private val repository: MediaCache, private val kind: Int) : (Any?) -> Any? {

    public override fun invoke(value: Any?): Any? {
        val id = value as String
        return when (kind) {
            0 -> repository.loadBitmap(1600, id)
            1 -> repository.loadBitmap(1600, id)
            2 -> repository.loadBitmap(1600, id)
            3 -> repository.loadBitmap(1600, id)
            else -> repository.loadBitmap(1600, id)
        }
    }
}
