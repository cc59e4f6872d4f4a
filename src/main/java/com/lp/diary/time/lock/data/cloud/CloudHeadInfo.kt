/*
 * Converts the single local head record between the database model HeadInfo and JSON for cloud
 * storage. Uploading reads the first row from the challenge DAO, copies it into CloudHeadInfo and
 * serializes it. Downloading parses JSON back, and generateHeadInfo builds a HeadInfo from it.
 * Both generateByModel and the constructor defaults set minVersion to 10, the same value as
 * CloudErrorChecker.LIMIT_VERSION.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.application.LockTimeApplication
import app.diary.model.HeadInfo

/**
 * With the generated adapter, fields missing from the JSON take the Kotlin default values declared
 * below.
 */
@JsonClass(generateAdapter = true)
data class CloudHeadInfo(
    //头像名称
    var icon: String = "",
    //段子
    var content: String = "",
    //头像是否为系统
    var isSys: Boolean = true,
    //当前挑战数据
    var challengeInfo: String = "",
    var lastUpdateTime: Long = 0,
    var minVersion: Int = 10,//用于标记最低读取版本
) {
    companion object {
        const val TAG = "CloudHeadInfo"

        fun generateByModel(model: HeadInfo): CloudHeadInfo {
            return CloudHeadInfo(
                icon = model.icon,
                content = model.content,
                isSys = model.isSys,
                challengeInfo = model.challengeInfo,
                lastUpdateTime = model.lastUpdateTime,
                minVersion = 10
            )
        }

        /**
         * Uses only the first row, and an empty table gives a CloudHeadInfo with default values.
         * It needs LockTimeApplication.instance to be set, or the !! throws. The query runs on the
         * calling thread.
         */
        fun generateLocalModelByDB(): CloudHeadInfo {
            val headInfoDao = AppDatabase.getInstance(LockTimeApplication.instance!!).challengeDao()
            val headInfoList = headInfoDao.getAll()
            return if (headInfoList.isEmpty()) {
                CloudHeadInfo()
            } else {
                generateByModel(headInfoList.first())
            }
        }

        fun generateLocalModelJson() : String{
            return generateLocalModelByDB().generateLocalModelJsonBySelf()
        }

        /**
         * Unlike the challenge list parser, this throws on malformed JSON and returns null for a
         * JSON null literal.
         */
        fun generateModelByJson(json: String): CloudHeadInfo? {
            val moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<CloudHeadInfo> =
                moshi.adapter(CloudHeadInfo::class.java)
            val toObj = jsonAdapter.fromJson(json)
            Log.i(TAG, Thread.currentThread().name + ":" + "fromJson = " + toObj)
            return toObj
        }
    }

    fun generateHeadInfo() : HeadInfo {
        // minVersion is not carried into the HeadInfo.
        return HeadInfo(null, icon, content, isSys, challengeInfo, lastUpdateTime)
    }

    fun generateLocalModelJsonBySelf(): String {
        val json: String
        val moshi = Moshi.Builder().build()
        val jsonAdapter: JsonAdapter<CloudHeadInfo> =
            moshi.adapter(CloudHeadInfo::class.java)
        json = jsonAdapter.toJson(this)
        Log.i(TAG, Thread.currentThread().name + ":" + "generateLocalModelJsonBySelf toJson = " + json)
        return json
    }

}
