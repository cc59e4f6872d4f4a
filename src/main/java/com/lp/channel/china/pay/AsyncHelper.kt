package com.lp.channel.china.pay

/**
 * The product list ChinaHandle keeps for its screen: the last [value] loaded, and whether one has
 * been. [kind] 1 is the product-list holder.
 */
class AsyncHelper<T>(val kind: Int, loaded: Boolean) {
    @Volatile
    var isLoaded: Boolean = loaded

    @Volatile
    var value: T? = null
        set(v) {
            field = v
            isLoaded = true
        }
}
