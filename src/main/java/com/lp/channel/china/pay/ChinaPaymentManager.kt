/*
 * Runs a simulated Chinese-market payment channel. A fixed three-product catalog lives in the
 * companion object, and orders are kept only in the in-memory `activeOrders` list. `startPayment`
 * adds a PENDING order and hands it to `simulatePaymentFlow`; a reported success becomes PAID only
 * after `validatePaymentOrder` passes. History, VIP status, `isVipActive` and the online refresh
 * all read PAID orders and check them against `isOrderStillValid`'s time windows. The asynchronous
 * methods wait on `GlobalScope` and call back on the main dispatcher. `initialize` must run first,
 * because with no context every validation returns false and no order can become PAID.
 */
package com.lp.channel.china.pay

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import purchase.LifetimePurchaseType
import purchase.NormalPurchaseType
import purchase.YearlyPurchaseType
import purchase.PurchaseCallback
import purchase.RestorePurchaseCallback
import channel.ChannelBaseInfoGetter
import com.lp.diff.common.data.ProductInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * China payment manager (WeChat Pay, Alipay, UnionPay)
 * Handles simulated payment processing for the Chinese market
 */
class ChinaPaymentManager {

    companion object {
        private const val TAG = "ChinaPayment"

        // China-specific product identifiers
        val CHINA_PRODUCTS = listOf(
            ChinaProduct("cn_monthly_vip_v2", "月度VIP", "去广告+云同步", 18.0, "MONTHLY"),
            ChinaProduct("cn_yearly_vip_v2", "年度VIP", "月度VIP所有功能+优先支持", 128.0, "YEARLY"),
            ChinaProduct("cn_lifetime_vip_v3", "终身VIP", "一次付费终身享受", 388.0, "LIFETIME")
        )

        /**
         * The result step of [startPayment]: a reported success counts as paid only when the order
         * passes validatePaymentOrder; any other result is passed on as it is.
         */
        @JvmStatic
        fun handleStartPaymentResult(manager: ChinaPaymentManager, callback: (Any?) -> Any?, result: ChinaPaymentResult): Any? {
            // A nonzero code (simulated cancel with code 1, or -1 from an earlier step) goes to
            // the callback unchanged; only code 0 goes through validation.
            if (result.resultCode != 0) return callback(result)
            // A code-0 result from simulatePaymentFlow carries the order id, so the assertion
            // holds there; a code-0 result without an id would throw.
            val orderId = result.orderId!!
            return if (manager.validatePaymentOrder(orderId)) {
                // The order is marked PAID before the callback runs, so a history or VIP query
                // made from inside the callback already sees it.
                manager.updateOrderStatus(orderId, "PAID")
                callback(ChinaPaymentResult(0, orderId, manager.generatePaymentSignature(orderId), "支付成功"))
            } else {
                Log.e(TAG, "Payment validation failed")
                callback(ChinaPaymentResult(-1, orderId, null, "支付验证失败"))
            }
        }

        /** The result step of [refreshUserTypeByOnline]: restored only when one of [orders] is still valid. */
        @JvmStatic
        fun handleRefreshUserTypeResult(callback: RestorePurchaseCallback, manager: ChinaPaymentManager, orders: List<*>): Any? {
            // Elements that are not ChinaPaymentOrder are skipped, and an empty list reports
            // false.
            callback.onRestoreResult(orders.any { it is ChinaPaymentOrder && manager.isOrderStillValid(it) })
            // Returns Unit so the caller receives a non-null value.
            return Unit
        }
    }

    // Payment data models
    data class ChinaProduct(
        val productId: String,
        val title: String,
        val description: String,
        val priceYuan: Double,
        val type: String
    )

    /**
     * The status starts as "PENDING" and becomes "PAID" through updateOrderStatus. createTime is
     * the base of every expiry window, and updateTime equals createTime until the status changes.
     */
    data class ChinaPaymentOrder(
        val orderId: String,
        val productId: String,
        val amount: Double,
        var status: String,
        val createTime: Long,
        var updateTime: Long = createTime
    )

    /**
     * resultCode 0 means success, -1 means product not found, validation failure or exception, and
     * 1 means simulated cancel. A signature is present only on a validated success.
     */
    data class ChinaPaymentResult(
        val resultCode: Int,
        val orderId: String?,
        val signature: String?,
        val message: String
    )

    /**
     * The inactive state is (false, "FREE", 0, null). A lifetime order reports Long.MAX_VALUE as
     * expiryTime.
     */
    data class ChinaVipInfo(
        val isActive: Boolean,
        val vipType: String,
        val expiryTime: Long,
        val orderId: String?
    )

    /**
     * Set by initialize. While it is null, validatePaymentLicense returns false, so no order ever
     * reaches PAID.
     */
    private var context: Context? = null
    private var baseInfoGetter: ChannelBaseInfoGetter? = null
    /**
     * Shared by the payment flow and every query. Entries are added only by startPayment and
     * removed only by cleanup, so failed and unvalidated orders stay here as PENDING.
     */
    private val activeOrders = mutableListOf<ChinaPaymentOrder>()

    /**
     * Initialize China payment manager
     */
    fun initialize(context: Context, baseInfoGetter: ChannelBaseInfoGetter, callback: (Boolean) -> Unit) {
        Log.i(TAG, "Initializing China payment system")

        // Both fields are stored before the SDK steps, so they stay set even when a later step
        // throws and the callback reports false.
        this.context = context
        this.baseInfoGetter = baseInfoGetter

        try {
            // Initialize WeChat Pay SDK
            initWeChatPay()

            // Initialize Alipay SDK
            initAliPay()

            // Initialize UnionPay SDK
            initUnionPay()

            // Load any stored orders
            loadStoredOrders()

            Log.i(TAG, "China payment system initialized successfully")
            // Unlike the query methods, this callback runs synchronously on the caller's thread.
            callback.invoke(true)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize China payment system: ${e.message}")
            callback.invoke(false)
        }
    }

    /**
     * Query available products
     */
    fun queryProductList(callback: (List<ChinaProduct>) -> Unit) {
        Log.d(TAG, "Querying China product list")

        // Because of the delay and the switch to Main, the callback never runs before
        // queryProductList returns.
        GlobalScope.launch {
            // Simulate network request
            delay(500)

            withContext(Dispatchers.Main) {
                Log.i(TAG, "Retrieved ${CHINA_PRODUCTS.size} China products")
                callback.invoke(CHINA_PRODUCTS)
            }
        }
    }

    /**
     * Query purchase history
     */
    fun queryPurchaseHistory(callback: (List<ChinaPaymentOrder>) -> Unit) {
        Log.d(TAG, "Querying China purchase history")

        GlobalScope.launch {
            delay(300)

            // The filter runs after the delay, so orders marked PAID during the wait are included;
            // PENDING orders are never reported.
            val paidOrders = activeOrders.filter { it.status == "PAID" }
            withContext(Dispatchers.Main) {
                Log.i(TAG, "Found ${paidOrders.size} paid orders")
                callback.invoke(paidOrders)
            }
        }
    }

    /**
     * Query VIP status
     */
    fun queryVipStatus(callback: (ChinaVipInfo) -> Unit) {
        Log.d(TAG, "Querying China VIP status details")

        GlobalScope.launch {
            delay(200)

            val paidOrders = activeOrders.filter { it.status == "PAID" }
            // Only the newest paid order by createTime is checked. For example, a yearly order
            // followed by a monthly one is judged by the monthly window alone.
            val latestOrder = paidOrders.maxByOrNull { it.createTime }

            val vipInfo = if (latestOrder != null && isOrderStillValid(latestOrder)) {
                val product = CHINA_PRODUCTS.find { it.productId == latestOrder.productId }
                ChinaVipInfo(
                    isActive = true,
                    vipType = product?.type ?: "UNKNOWN",
                    expiryTime = calculateExpiryTime(latestOrder, product?.type),
                    orderId = latestOrder.orderId
                )
            } else {
                // Returned when there is no paid order or the newest one is outside its window.
                ChinaVipInfo(false, "FREE", 0, null)
            }

            withContext(Dispatchers.Main) {
                Log.i(TAG, "VIP status: ${vipInfo.isActive}, type: ${vipInfo.vipType}")
                callback.invoke(vipInfo)
            }
        }
    }

    /**
     * Redeem coupon code
     */
    fun redeemCoupon(couponCode: String, callback: (Boolean) -> Unit) {
        Log.i(TAG, "Redeeming China coupon: $couponCode")

        GlobalScope.launch {
            delay(1000)

            // China-specific coupon validation
            val isValid = validateCouponCode(couponCode)

            withContext(Dispatchers.Main) {
                Log.i(TAG, "Coupon redemption result: $isValid")
                callback.invoke(isValid)
            }
        }
    }

    /**
     * Refresh user type via online validation
     */
    fun refreshUserTypeByOnline(restorePurchaseCallback: RestorePurchaseCallback) {
        Log.d(TAG, "Refreshing user type by online")
        // Going through queryPurchaseHistory means only PAID orders reach the check, and the
        // answer arrives on Main after about 300 ms.
        queryPurchaseHistory { orders ->
            if (orders.isNotEmpty() && orders.any { isOrderStillValid(it) }) {
                restorePurchaseCallback.onRestoreResult(true)
            } else {
                restorePurchaseCallback.onRestoreResult(false)
            }
        }
    }

    /**
     * Get purchase product info list
     */
    fun getPurchaseProductInfoList(activity: Activity, getter: (List<ProductInfo>) -> Unit) {
        Log.d(TAG, "Getting purchase product info list")

        // For example, 18.0 yuan becomes the price string "18.0" and the number 1800.
        val productInfoList = CHINA_PRODUCTS.map { product ->
            ProductInfo(
                product.productId,
                product.title,
                product.description,
                product.priceYuan.toString(),
                // The plan card follows the product's billing type; the price number is in fen.
                when (product.type) {
                    "LIFETIME" -> LifetimePurchaseType()
                    "YEARLY" -> YearlyPurchaseType()
                    else -> NormalPurchaseType()
                },
                Math.round(product.priceYuan * 100),
                Any()
            )
        }

        // The getter is invoked before this method returns, with no delay.
        getter.invoke(productInfoList)
    }

    /**
     * Purchase product
     */
    fun purchaseProduct(activity: Activity, productInfo: ProductInfo, purchaseCallback: PurchaseCallback) {
        Log.d(TAG, "Purchasing product: ${productInfo.identifier}")

        // Code 0 leads to startCloudSync, and any other code leads to onFailure with the result's
        // message.
        startPayment(activity, productInfo.identifier) { result ->
            if (result.resultCode == 0) {
                purchaseCallback.startCloudSync("Purchase successful")
            } else {
                purchaseCallback.onFailure("Purchase failed: ${result.message}")
            }
        }
    }

    /**
     * Sync user info with server
     */
    fun syncUserInfoToServer(userId: String, callback: (Boolean) -> Unit) {
        Log.i(TAG, "Syncing user info to China server: $userId")

        GlobalScope.launch {
            // Simulate server sync
            delay(800)

            // The outcome depends only on userId being non-empty.
            val success = userId.isNotEmpty()

            withContext(Dispatchers.Main) {
                Log.i(TAG, "User info sync result: $success")
                callback.invoke(success)
            }
        }
    }

    /**
     * Cleanup resources
     */
    fun cleanup() {
        Log.i(TAG, "Cleaning up China payment manager")
        // After this, history is empty and isVipActive is false until new purchases are made; the
        // context stays set.
        activeOrders.clear()
    }

    /**
     * Check if China VIP is active
     */
    fun isVipActive(): Boolean {
        Log.d(TAG, "Checking China VIP status")

        // Unlike queryVipStatus, any paid order inside its window counts, not only the newest.
        val activeVip = activeOrders.any { order ->
            order.status == "PAID" && isOrderStillValid(order)
        }

        Log.i(TAG, "China VIP active: $activeVip")
        return activeVip
    }

    /**
     * Start payment process
     */
    fun startPayment(activity: Activity, productId: String, callback: (ChinaPaymentResult) -> Unit) {
        Log.i(TAG, "Starting China payment: $productId")

        val product = CHINA_PRODUCTS.find { it.productId == productId }
        // An unknown id reports -1 synchronously and creates no order.
        if (product == null) {
            Log.e(TAG, "Product not found: $productId")
            callback.invoke(ChinaPaymentResult(-1, null, null, "Product not found"))
            return
        }

        try {
            // Generate order
            val order = ChinaPaymentOrder(
                orderId = generateOrderId(),
                productId = productId,
                amount = product.priceYuan,
                status = "PENDING",
                createTime = System.currentTimeMillis()
            )

            // The order is added as PENDING before the flow starts, so a simulated cancel leaves
            // it in the list.
            activeOrders.add(order)
            Log.d(TAG, "Generated order: ${order.orderId} for product: $productId")

            // Simulate payment flow
            simulatePaymentFlow(activity, order) { result ->
                if (result.resultCode == 0) {
                    // Payment successful, validate it before marking as paid
                    val orderId = result.orderId!!

                    // The outcome comes from validatePaymentLicense, which uses the context and a
                    // device token; the order id is used only in the log.
                    if (validatePaymentOrder(orderId)) {
                        updateOrderStatus(orderId, "PAID")
                        val signature = generatePaymentSignature(orderId)

                        callback.invoke(ChinaPaymentResult(0, orderId, signature, "支付成功"))
                    } else {
                        Log.e(TAG, "Payment validation failed")
                        callback.invoke(ChinaPaymentResult(-1, orderId, null, "支付验证失败"))
                    }
                } else {
                    callback.invoke(result)
                }
            }

        } catch (e: Exception) {
            // Only the synchronous part is covered; an exception thrown later inside the flow's
            // coroutine is not caught here.
            Log.e(TAG, "Payment error: ${e.message}")
            callback.invoke(ChinaPaymentResult(-1, null, null, "Payment error: ${e.message}"))
        }
    }

    // ========== Private Helper Methods ==========

    private fun initWeChatPay() {
        Log.d(TAG, "Initializing WeChat Pay")
    }

    private fun initAliPay() {
        Log.d(TAG, "Initializing Alipay")
    }

    private fun initUnionPay() {
        Log.d(TAG, "Initializing UnionPay")
    }

    private fun loadStoredOrders() {
        Log.d(TAG, "Loading stored payment orders")
        try {
            context?.getSharedPreferences("china_payment_orders", Context.MODE_PRIVATE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load stored orders: ${e.message}")
        }
    }

    private fun generateOrderId(): String {
        // The id is "CN", then epoch millis, then a random number from 1000 to 9999 inclusive. Two
        // orders made in the same millisecond collide with a chance of one in 9000.
        return "CN${System.currentTimeMillis()}${(1000..9999).random()}"
    }

    private fun generatePaymentSignature(orderId: String): String {
        return "CHINA_PAY_${orderId}_${System.currentTimeMillis()}"
    }

    private fun simulatePaymentFlow(activity: Activity, order: ChinaPaymentOrder, callback: (ChinaPaymentResult) -> Unit) {
        Log.d(TAG, "Simulating payment flow for order: ${order.orderId}")

        // The result is fixed by the id's hash. Kotlin's % keeps the sign, so the remainder falls
        // between -3 and 3, and only 0 means failure, reported as code 1.
        GlobalScope.launch {
            // Simulate user interaction and payment processing
            delay(2000)

            // Simulate successful payment (75% success rate)
            val success = (order.orderId.hashCode() % 4) != 0

            withContext(Dispatchers.Main) {
                if (success) {
                    Log.i(TAG, "Payment simulation successful")
                    callback.invoke(ChinaPaymentResult(0, order.orderId, null, "支付成功"))
                } else {
                    Log.w(TAG, "Payment simulation failed")
                    callback.invoke(ChinaPaymentResult(1, order.orderId, null, "用户取消支付"))
                }
            }
        }
    }

    private fun validatePaymentOrder(orderId: String): Boolean {
        Log.d(TAG, "Validating payment order: $orderId")

        return try {
            // The key must contain "china" for submitToPaymentGateway to pass, and this one does.
            val isValid = validatePaymentLicense(context, "china_payment_validation")
            Log.i(TAG, "Payment order validation: $isValid")
            isValid
        } catch (e: Exception) {
            Log.e(TAG, "Payment validation error: ${e.message}")
            false
        }
    }

    private fun updateOrderStatus(orderId: String, status: String) {
        Log.d(TAG, "Updating order status: $orderId -> $status")
        // An id with no matching order changes nothing.
        activeOrders.find { it.orderId == orderId }?.apply {
            this.status = status
            this.updateTime = System.currentTimeMillis()
        }
    }

    private fun validateCouponCode(code: String): Boolean {
        val validCoupons = listOf("CHINA2024", "VIP888", "DIARY100")
        // The code is uppercased before the lookup, so "vip888" matches as well.
        return validCoupons.contains(code.uppercase())
    }

    private fun calculateExpiryTime(order: ChinaPaymentOrder, type: String?): Long {
        // 30 days is 2,592,000,000 ms and 365 days is 31,536,000,000 ms. The L suffix keeps the
        // product in Long, since 365 days in ms exceeds Int.MAX_VALUE. An unknown type yields 0.
        return when (type) {
            "MONTHLY" -> order.createTime + 30L * 24 * 60 * 60 * 1000
            "YEARLY" -> order.createTime + 365L * 24 * 60 * 60 * 1000
            "LIFETIME" -> Long.MAX_VALUE
            else -> 0
        }
    }

    private fun isOrderStillValid(order: ChinaPaymentOrder): Boolean {
        val product = CHINA_PRODUCTS.find { it.productId == order.productId }
        // Uses the same windows as calculateExpiryTime, and the end instant is excluded. An order
        // whose product id is not in CHINA_PRODUCTS never counts as valid.
        return when (product?.type) {
            "LIFETIME" -> true // Lifetime never expires
            "YEARLY" -> System.currentTimeMillis() < order.createTime + 365L * 24 * 60 * 60 * 1000
            "MONTHLY" -> System.currentTimeMillis() < order.createTime + 30L * 24 * 60 * 60 * 1000
            else -> false
        }
    }

    private fun generatePaymentToken(context: Context): String {
        // ANDROID_ID can be null, and Kotlin's hashCode on null gives 0.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val timestamp = System.currentTimeMillis()
        // The token is "pay_", the hash in hex (with a leading minus if negative), "_", then
        // millis.
        return "pay_${deviceId.hashCode().toString(16)}_$timestamp"
    }

    /**
     * Needs the "pay_" prefix and more than 20 characters. A 13-digit millis value gives 18 fixed
     * characters, so the hex part needs at least 3; a null ANDROID_ID gives "0" and a total of 19,
     * which fails.
     */
    private fun verifyOrderSignature(orderId: String): Boolean {
        Log.d(TAG, "Verifying order signature: ${orderId.take(12)}...")
        // Mock verification - check if order ID looks valid
        return orderId.startsWith("pay_") && orderId.length > 20
    }

    private fun validatePaymentChannel(context: Context): Boolean {
        Log.d(TAG, "Validating payment channel")
        // Mock validation against a fixed channel list
        val availableChannels = listOf("wechat", "alipay", "unionpay")
        // The list is a non-empty constant, so this always returns true.
        return availableChannels.isNotEmpty()
    }

    /**
     * No request is sent; the result depends only on a non-empty id and "china" appearing in url.
     */
    private fun submitToPaymentGateway(orderId: String, url: String): Boolean {
        Log.d(TAG, "Submitting to payment gateway - Type: $url")
        // Mock submission - no request is made
        return orderId.length > 0 && url.contains("china")
    }

    private fun validatePaymentLicense(context: Context?, key: String): Boolean {
        Log.d(TAG, "Validating payment license: $key")
        // A missing context fails before any token is built.
        if (context == null) return false

        // Mock validation built from local checks
        val orderId = generatePaymentToken(context)
        val hasValidOrder = verifyOrderSignature(orderId)
        val hasValidChannel = validatePaymentChannel(context)
        val hasValidIntegration = submitToPaymentGateway(orderId, key)

        // All three checks must pass.
        return hasValidOrder && hasValidChannel && hasValidIntegration
    }

    /**
     * Check if there are multiple products available
     * @return true if multiple products are available
     */
    fun hasMultipleProducts(): Boolean {
        Log.d(TAG, "Checking for multiple products")
        // With the three catalog entries, this returns true.
        return CHINA_PRODUCTS.size > 1
    }

    /**
     * Validate payment with server
     * @return true if a context is set and there are active orders
     */
    fun validateWithServer(): Boolean {
        Log.d(TAG, "Validating with China payment server")

        return try {
            val hasContext = context != null
            val hasOrders = activeOrders.isNotEmpty()
            // True once initialized and at least one order exists, whatever its status, including
            // PENDING.
            val isValid = hasContext && hasOrders

            Log.d(TAG, "China server validation: $isValid")
            isValid
        } catch (e: Exception) {
            Log.e(TAG, "Server validation error: ${e.message}")
            false
        }
    }
}
