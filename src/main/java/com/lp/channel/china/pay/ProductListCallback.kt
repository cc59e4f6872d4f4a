package com.lp.channel.china.pay

import android.app.Activity
import android.util.Log
import com.lp.channel.china.pay.data.ServerProductList
import com.lp.common.core.bean.MyResult
import com.lp.diff.common.data.ProductInfo
import com.squareup.moshi.JsonAdapter
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import purchase.LifetimePurchaseType
import purchase.NormalPurchaseType
import purchase.PurchaseType
import purchase.YearlyPurchaseType
import java.io.IOException

/**
 * Turns the account server's product list (ChinaHandle.loadProducts) into ProductInfo and hands it
 * to [getter] on the UI thread. A failed request or result hands nothing on.
 */
class ProductListCallback(
    private val payManager: ChinaPayManager,
    private val adapter: JsonAdapter<MyResult<ServerProductList>>,
    private val activity: Activity,
    private val getter: (List<ProductInfo>) -> Unit,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e("ChinaPayManager", "product list request failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { if (it.isSuccessful) it.body?.string() else null } ?: return
        val result = try {
            adapter.fromJson(body)
        } catch (e: Exception) {
            null
        }
        val data = result?.data
        if (result == null || !result.isSuccess() || data == null) return
        val products = data.productList.map { product ->
            // The price in thousandths, -1 when the server's value isn't a number.
            val price = product.realValue.toDoubleOrNull()?.let { (it * 1000L).toLong() } ?: -1L
            ProductInfo(product.subjectId, product.title, product.desc, product.formatValue, typeOf(product.subjectId), price, product)
        }
        activity.runOnUiThread { getter(products) }
    }

    /** Lifetime for a permanent subject, yearly for a year's, the plain subscription otherwise. */
    private fun typeOf(subjectId: String): PurchaseType {
        val id = subjectId.lowercase()
        return when {
            "permanent" in id || "forever" in id || "lifetime" in id -> LifetimePurchaseType()
            "year" in id && "half" !in id -> YearlyPurchaseType()
            else -> NormalPurchaseType()
        }
    }
}
