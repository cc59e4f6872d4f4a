/*
 * Reads and writes the JSON object that wraps the server's product list. Each element is handled
 * by whatever adapter Moshi holds for ServerProduct, reached through a List adapter that Moshi
 * builds.
 */
package com.lp.channel.china.pay.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ServerProductList, in the style codegen writes. An absent productList keeps
 * the class's default (an empty list); an explicit null is rejected.
 */
internal class ServerProductListJsonAdapter(moshi: Moshi) : JsonAdapter<ServerProductList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("productList")

    /**
     * The parameterized List<ServerProduct> type makes Moshi supply a collection adapter that
     * decodes each element in turn.
     */
    private val listOfServerProductAdapter: JsonAdapter<List<ServerProduct>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ServerProduct::class.java),
            emptySet(), "productList")

    override fun fromJson(reader: JsonReader): ServerProductList {
        var productList: List<ServerProduct>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> productList = listOfServerProductAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("productList", "productList", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing productList name leaves the local null, so the no-argument constructor
        // supplies its default. For example, {"other":1} skips "other" and yields the default
        // list.
        return if (productList == null) ServerProductList() else ServerProductList(productList)
    }

    override fun toJson(writer: JsonWriter, value: ServerProductList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("productList")
        listOfServerProductAdapter.toJson(writer, value.productList)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 17
     * for "ServerProductList" and 1 for ")".
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ServerProductList").append(')')
    }
}
