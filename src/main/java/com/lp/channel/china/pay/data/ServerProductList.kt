package com.lp.channel.china.pay.data

/**
 * Defaults to an empty list when constructed without any products.
 */
data class ServerProductList (
    var productList: List<ServerProduct> = arrayListOf()
)
