package app.pool

/** Makes a new object for an object pool when the pool has none to hand out. */
interface PoolFactory {
    fun create(): Any
}
