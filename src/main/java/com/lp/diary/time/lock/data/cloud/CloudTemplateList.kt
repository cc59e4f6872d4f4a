/*
 * Holds the template list exchanged with the cloud and builds it either from the local database or
 * from JSON. generateLocalModelByDB reads every stored template and copies it into the list. When
 * asked, it instead deletes default templates from the table. The JSON helpers build a fresh Moshi
 * instance on each call and use its adapter for this class.
 */
package com.lp.diary.time.lock.data.cloud

import android.util.Log
import app.feature.AppBridge
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.tencent.mm.opensdk.modelbiz.a_2

@JsonClass(generateAdapter = true)
data class CloudTemplateList(
    val itemList: MutableList<CloudTemplate> = mutableListOf(),
    var minVersion: Int = 10
) {

    companion object {
        const val TAG = "DiaryCloudModel"

        fun generateLocalModelByDB(removeDefaultTemplate: Boolean): CloudTemplateList {
            val cloudModel = CloudTemplateList()
            val templateList = AppBridge.getDatabase().templateDao().getAll()
            for (template in templateList) {
                // A removed default template is deleted from the database and left out of the
                // returned list.
                if (removeDefaultTemplate && template.isDefaultTemplate()) {
                    // Delete the default template inside a database transaction
                    val templateDao = AppBridge.getDatabase().templateDao()
                    val database = templateDao.db
                    // Room's check rejects a call made from inside a suspending transaction, since
                    // the blocking begin and end below cannot nest in one.
                    database.assertNotSuspendingTransaction()
                    // Each default template is deleted in its own transaction.
                    database.beginTransaction()
                    try {
                        templateDao.deletionAdapter.handle(template)
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } else {
                    cloudModel.itemList.add(CloudTemplate.generateByModel(template))
                }
            }
            return cloudModel
        }

        fun generateModelByJson(json: String): CloudTemplateList? {
            val moshi = Moshi.Builder().build()
            // Malformed JSON makes fromJson throw, and a JSON literal null gives a null result,
            // hence the nullable return type.
            val cloudModel = moshi.adapter(CloudTemplateList::class.java).fromJson(json)
            a_2.s(Thread.currentThread().name, ":", "fromJson = $cloudModel", TAG)
            return cloudModel
        }

        fun generateLocalModelJson(): String {
            val moshi = Moshi.Builder().build()
            // Passing false means no template is deleted and default templates are included in the
            // output.
            val cloudModel = generateLocalModelByDB(false)
            val json = moshi.adapter(CloudTemplateList::class.java).toJson(cloudModel)
            Log.i(TAG, "${Thread.currentThread().name}:" + "toJson = $json")
            return json!!
        }
    }

    /**
     * Serializes this instance as it is, without rereading the database, so earlier edits to
     * itemList are kept.
     */
    fun generateLocalModelJsonBySelf(): String {
        val moshi = Moshi.Builder().build()
        val json = moshi.adapter(CloudTemplateList::class.java).toJson(this)
        Log.i(TAG, "${Thread.currentThread().name}:" + "generateLocalModelJsonBySelf toJson = $json")
        return json!!
    }
}
