package com.lp.diary.time.lock.data.cloud

import com.squareup.moshi.JsonClass

/**
 * 日记同步元数据
 */
@JsonClass(generateAdapter = true)
data class DiarySyncMetadata(
    /** 最后更新时间戳 */
    val updatedAt: Long,

    /** 记录状态，默认 1 */
    val status: Int = 1,

    /** 日记时间 */
    val diaryTime: Long? = null,

    /** 天气 ID 列表 */
    val weatherIds: List<String>? = null,

    /** 心情 ID 列表 */
    val moodIds: List<String>? = null,

    /** 标签 ID 列表 */
    val tagIds: List<String>? = null,

    /** 笔记本 ID 列表 */
    val notebookIds: List<String>? = null,

    /** 地点 ID 列表 */
    val placeIds: List<String>? = null,

    /** 置顶时间，默认 0 */
    val pinTime: Long = 0L,

    /** 收藏时间，默认 0 */
    val favoriteTime: Long = 0L,

    /** 评论引用 */
    val commentsRef: String? = null,
) {
  /** 所有关联 ID 列表均已填充时返回 true */
  fun isHydrated() =
      weatherIds != null &&
          moodIds != null &&
          tagIds != null &&
          notebookIds != null &&
          placeIds != null
}
