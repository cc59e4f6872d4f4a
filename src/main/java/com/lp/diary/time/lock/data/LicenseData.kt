package com.lp.diary.time.lock.data

/**
 * 许可证数据类
 */
data class LicenseData(
    val licenseKey: String,
    val isValid: Boolean = false,
    val licenseType: String = "FREE",
    val expirationDate: Long = 0L
)
