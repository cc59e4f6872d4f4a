package app.logging

class AllowedKeysCheck(private val allowedKeys: Set<String>) {

    // True when every key is requested or some requested key is not stored yet
    suspend fun check(state: Y1.b_2): Boolean {
        val bundle = state.a()
        val names = bundle.keys.map { it.a }
        // Identity check: only the shared allKeys set means every key; an equal copy still goes
        // through the per-key test.
        return if (allowedKeys === AssetBundle.allKeys) {
            true
        } else {
            allowedKeys.any { it !in names }
        }
    }
}
