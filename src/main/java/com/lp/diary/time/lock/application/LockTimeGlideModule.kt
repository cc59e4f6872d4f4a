/*
 * Sets Glide's app-wide options so its disk cache lives in the app's internal cache directory,
 * capped at a fixed size.
 */
package com.lp.diary.time.lock.application

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

/**
 * 应用程序的 Glide 配置模块，用于设置图像加载的磁盘缓存。
 */
class LockTimeGlideModule : AppGlideModule() {
    
    // 配置 Glide 的持久化磁盘缓存大小，限制为 80MB。
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 1024 * 1024 * 80 = 83,886,080 bytes; the L suffix makes the product a Long.
        val diskCacheSizeBytes = 1024 * 1024 * 80L // 80 MB
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheSizeBytes))
    }
}
