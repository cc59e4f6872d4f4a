package com.lp.common.core.bean

import java.io.File

/**
 * 文件及其类型
 * @param file 文件
 * @param type 文件类型枚举
 */
data class FileWithType(
    val file: File, val type: FileType
)
