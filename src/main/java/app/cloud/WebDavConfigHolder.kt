/*
 * Loads WebDAV credentials from preferences and keeps them in memory, also publishing them through
 * LiveData. Once a complete set is cached, later calls return it without touching preferences. A
 * missing set is not cached, so each call reads preferences again until all three values exist.
 */
package app.cloud

import androidx.lifecycle.MutableLiveData
import app.common2.PrefsStore
import app.webdav.WebDAVAccountInfo
import storage.StorageInitializer
import com.tencent.mm.opensdk.modelbiz.a_2
import layout.PreferenceFactory

object WebDavConfigHolder {
    
    /**
     * Public and mutable, so setting it to null forces the next call to reread preferences.
     */
    var cachedConfig: WebDAVAccountInfo? = null
    /**
     * Receives each freshly loaded config through postValue, so observers see it later on the main
     * thread.
     */
    val configLiveData = MutableLiveData<WebDAVAccountInfo?>()
    
    /**
     * 获取WebDAV账户配置，使用缓存机制
     * @return WebDAV账户配置信息，如果没有配置则返回null
     */
    fun getWebDavConfig(): WebDAVAccountInfo? {
        // 优先从内存缓存获取
        cachedConfig?.let {
            PreferenceFactory.log(Thread.currentThread().name, ":Using cached WebDAV configuration", "CloudDrive")
            return it
        }
        
        // 从持久化存储获取，并检查配置是否完整
        var webDavConfig: WebDAVAccountInfo? = null
        StorageInitializer.ensureInitialized()
        // The URL, account and password are read in turn, and a config is built only when none is
        // null.
        val webDavServerUrl = PrefsStore.getStringOr("webdavServerUrl", null)
        if (webDavServerUrl != null) {
            StorageInitializer.ensureInitialized()
            val webDavAccount = PrefsStore.getStringOr("webdavAccount", null)
            if (webDavAccount != null) {
                StorageInitializer.ensureInitialized()
                val webDavPassword = PrefsStore.getStringOr("webdavPassword", null)
                if (webDavPassword != null) {
                    // Constructor order is account, password, then server URL.
                    webDavConfig = WebDAVAccountInfo(webDavAccount, webDavPassword, webDavServerUrl)
                }
            }
        }
        
        // 如果配置存在，更新缓存
        webDavConfig?.let {
            cachedConfig = it
            // 通知观察者配置已更新
            configLiveData.postValue(it)
        }
        
        // Logged only on the preference path; a cache hit returns earlier.
        a_2.s(
            Thread.currentThread().name,
            ":",
            "Saved WebDAV configuration found: ${webDavConfig != null}",
            "CloudDrive",
        )
        
        return webDavConfig
    }
}
