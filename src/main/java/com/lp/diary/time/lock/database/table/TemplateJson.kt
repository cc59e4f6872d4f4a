package com.lp.diary.time.lock.database.table

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

data class TemplateJson(
    val richContent: String,
    val diary: Diary,
)
{
    companion object {
        const val TAG = "TemplateJson"
    }

    /**
     * Builds a new Moshi instance on each call and logs the whole JSON at info level with the
     * current thread name.
     */
    fun generateJsonBySelf(): String {
        // Kotlin classes are written through their Kotlin metadata (moshi-kotlin): the diary's fields in
        // column order, as TemplateJsonParser's fallback reads them back.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val adapter = moshi.adapter<TemplateJson>(
            TemplateJson::class.java
        )
        val toJson = adapter.toJson(this)
        val content = "generateJsonBySelf toJson = $toJson"
        Log.i(TAG, Thread.currentThread().name + ":" + content)
        return toJson
    }
}
