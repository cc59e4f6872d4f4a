/*
 * Backup record of two strings, property and content, converted to and from JSON through Moshi's
 * generated adapter. Both helpers build a fresh Moshi on each call and log only the JSON length,
 * never its content.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import logging.LogUtils.logWarning

@JsonClass(generateAdapter = true)
data class DiaryBackupBean(
    val property: String,
    val content: String
) {

    companion object {
        const val TAG = "DiaryBackupBean"

        /**
         * 把json解析成本地model
         */
        fun generateLocalModelByJson(json: String): DiaryBackupBean? {
            logWarning(TAG, "generateLocalModelByJson json length:${json.length}")
            // Returns null when the JSON is the literal null. Malformed JSON or a missing field
            // throws instead of returning null.
            val diaryMeta = Moshi.Builder().build().adapter(DiaryBackupBean::class.java).fromJson(json)
            logWarning(TAG, "fromJson parsed = ${diaryMeta != null}")
            return diaryMeta
        }

    }

    /**
     * 把本地model转换成json
     */
    fun generateLocalModelJsonBySelf(): String {
        val json = Moshi.Builder().build().adapter(DiaryBackupBean::class.java).toJson(this)
        Log.i(TAG, "${Thread.currentThread().name}:日记备份json化 length = ${json.length}")
        return json

    }
}
