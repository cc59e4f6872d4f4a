package com.lp.common.core.bean

/**
 * 文件类型：ROOT 与 HOME_BG 为固定目录，DIARY_ROOT 为单篇日记目录，IMG/VIDEO/SOUND 为导入的媒体文件
 */
enum class FileType {
    ROOT,
    DIARY_ROOT,
    HOME_BG,
    IMG,
    VIDEO,
    SOUND
}
