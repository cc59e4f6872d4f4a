/*
 * Holds the server's product list, decoded by a Moshi-generated JSON adapter.
 */
package com.lp.channel.china.pay.data

import com.squareup.moshi.JsonClass

/**
 * A JSON body without productList decodes to an empty list.
 */
@JsonClass(generateAdapter = true)
data class ServerProductList (
    var productList: List<ServerProduct> = arrayListOf()
)
