/*
 * Holds the private paragraph_indent_settings preferences file and an insertion-ordered map from
 * string keys to integer indent values.
 */
package com.lp.diary.time.lock.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 段落首行缩进偏好管理辅助类
 */
class ParagraphIndentHelper(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("paragraph_indent_settings", Context.MODE_PRIVATE)
    private val indentCache = LinkedHashMap<String, Int>()

}
