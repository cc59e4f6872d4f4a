package com.lp.channel.china.pay.data

/**
 * Server product info entity class
 */
data class ServerProduct (
    val subjectId: String,   // Product ID
    var title: String,       // Product title
    var desc: String,        // Product description
    var formatValue: String, // Formatted price string
    var realValue: String    // Raw price string
)
