package com.lp.channel.china.pay.data

import com.squareup.moshi.JsonClass

/**
 * Server product info entity class
 */
@JsonClass(generateAdapter = true)
data class ServerProduct (
    val subjectId: String,   // Product ID
    var title: String,       // Product title
    var desc: String,        // Product description
    var formatValue: String, // Formatted price string
    var realValue: String    // Raw price string
)
