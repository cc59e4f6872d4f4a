/*
 * Records analytics events for the China platform behind the EventTracker interface. initialize
 * stores a Context and sets a flag. Each track method logs, and only once initialized does it
 * build a parameter map with a platform marker and the current timestamp and pass it to
 * trackEvent. trackEvent re-checks the flag and context, then calls sendToChinaAnalytics. That
 * method wraps the parameters with device id, user id, session id and app version, read from
 * SharedPreferences and PackageManager, and logs the result. Each lookup falls back to a fixed
 * default instead of throwing, and calls made before initialize produce only log lines.
 */
package com.lp.channel.china.event

import analytics.EventTracker
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * China platform analytics implementation.
 * Events are prepared and logged.
 */
class ChinaEventTracker : EventTracker {
    
    /**
     * Set only by initialize; every track method checks it, so calls made earlier only produce log
     * lines.
     */
    private var isInitialized = false
    /**
     * Held for the SharedPreferences and PackageManager reads; null until initialize runs.
     */
    private var context: Context? = null
    
    companion object {
        private const val TAG = "ChinaEvents"
    }
    
    override fun sendPurchaseEvent() {
    }
    
    override fun sendOpenAppEvent() {
    }
    
    /**
     * Initialize the event tracker with context
     */
    fun initialize(context: Context) {
        Log.i(TAG, "Initializing China event tracker")
        this.context = context
        this.isInitialized = true
    }
    
    /**
     * Track custom event (e.g., payment success, user login, etc.)
     */
    fun trackEvent(eventName: String, parameters: Map<String, Any>) {
        Log.d(TAG, "Tracking China event: $eventName with parameters: $parameters")
        
        try {
            // Checked again here because trackEvent is public and can be called directly before
            // initialize.
            if (isInitialized && context != null) {
                Log.v(TAG, "Event sent to China analytics: $eventName")
                
                sendToChinaAnalytics(eventName, parameters)
            }
        } catch (e: Exception) {
            // An exception while forwarding only logs an error instead of reaching the caller.
            Log.e(TAG, "Failed to track China event: ${e.message}")
        }
    }
    
    /**
     * Track app start
     */
    fun trackAppStart() {
        Log.d(TAG, "Tracking China app start")
        
        if (isInitialized) {
            // Parameters carry platform and a millisecond timestamp, recording when the event was
            // tracked; the other track methods build their maps the same way.
            trackEvent("app_start", mapOf(
                "platform" to "china",
                "region" to "cn",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track payment success
     */
    fun trackPaymentSuccess(productId: String) {
        Log.d(TAG, "Tracking payment success: $productId")
        
        if (isInitialized) {
            // payment_method is a fixed string here, not taken from the purchase.
            trackEvent("payment_success", mapOf(
                "product_id" to productId,
                "platform" to "china",
                "payment_method" to "alipay_wechat",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track restore success
     */
    fun trackRestoreSuccess(restoredCount: Int) {
        Log.d(TAG, "Tracking restore success: $restoredCount purchases")
        
        if (isInitialized) {
            trackEvent("restore_success", mapOf(
                "restored_count" to restoredCount,
                "platform" to "china",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track user login event
     */
    fun trackUserLogin(loginMethod: String) {
        Log.d(TAG, "Tracking user login: $loginMethod")
        
        if (isInitialized) {
            trackEvent("user_login", mapOf(
                "login_method" to loginMethod,
                "platform" to "china",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track VIP status change
     */
    fun trackVipStatusChange(isVip: Boolean) {
        Log.d(TAG, "Tracking VIP status change: $isVip")
        
        if (isInitialized) {
            trackEvent("vip_status_change", mapOf(
                "is_vip" to isVip,
                "platform" to "china",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track main page open event
     */
    fun trackMainPageOpen() {
        Log.d(TAG, "Tracking China main page open")
        
        if (isInitialized) {
            trackEvent("main_page_open", mapOf(
                "platform" to "china",
                "region" to "cn", 
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Track backup and sync functionality
     */
    fun trackCloudSync(syncType: String, success: Boolean) {
        Log.d(TAG, "Tracking cloud sync: $syncType, success: $success")
        
        if (isInitialized) {
            trackEvent("cloud_sync", mapOf(
                "sync_type" to syncType,
                "success" to success,
                "platform" to "china",
                "timestamp" to System.currentTimeMillis()
            ))
        }
    }
    
    /**
     * Prepare the event data for the China analytics server and log it
     */
    private fun sendToChinaAnalytics(eventName: String, parameters: Map<String, Any>) {
        Log.v(TAG, "Sending event to China analytics server: $eventName")
        
        try {
            // Wraps the caller's parameters under properties next to the device, user, session and
            // version fields; for app_start that gives event=app_start, with properties holding
            // platform, region and timestamp.
            val eventData = mapOf(
                "event" to eventName,
                "properties" to parameters,
                "device_id" to getDeviceId(),
                "user_id" to getUserId(),
                "session_id" to getSessionId(),
                "app_version" to getAppVersion(),
                "sdk_version" to "china_analytics_1.0.0"
            )
            
            // The prepared map is only written to the verbose log; this method returns nothing.
            Log.v(TAG, "Event data prepared for China server: $eventData")
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to prepare event data: ${e.message}")
        }
    }
    
    /**
     * Get device ID for analytics
     */
    private fun getDeviceId(): String {
        return try {
            // Falls back to unknown_device when context is null, the key is absent, or reading the
            // prefs throws.
            context?.let { ctx ->
                val prefs: SharedPreferences = ctx.getSharedPreferences("china_analytics", Context.MODE_PRIVATE)
                prefs.getString("device_id", "unknown_device") ?: "unknown_device"
            } ?: "unknown_device"
        } catch (e: Exception) {
            "unknown_device"
        }
    }
    
    /**
     * Get user ID for analytics
     */
    private fun getUserId(): String {
        return try {
            context?.let { ctx ->
                val prefs = ctx.getSharedPreferences("china_user_info", Context.MODE_PRIVATE)
                // Same fallback pattern as getDeviceId, with anonymous as the default, read from
                // the china_user_info prefs.
                prefs.getString("user_id", "anonymous") ?: "anonymous"
            } ?: "anonymous"
        } catch (e: Exception) {
            "anonymous"
        }
    }
    
    /**
     * Get current session ID for analytics
     */
    private fun getSessionId(): String {
        // Built from the clock on each call, so events a millisecond apart get different ids, for
        // example session_1000 and session_1001.
        return "session_${System.currentTimeMillis()}"
    }
    
    /**
     * Get app version for analytics
     */
    private fun getAppVersion(): String {
        return try {
            context?.let { ctx ->
                val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                // versionName can be null and getPackageInfo can throw NameNotFoundException; both
                // cases end at unknown.
                packageInfo.versionName ?: "unknown"
            } ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
}
