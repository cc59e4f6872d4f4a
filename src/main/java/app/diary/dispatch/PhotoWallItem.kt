package app.diary.dispatch

/**
 * headerDate is read only for type 0; the photo fields are read only for other types.
 */
data class PhotoWallItem(
    val type: Int,                // 0 - Заголовок, 1 - Фото
    val headerDate: Long? = null, // Дата всего дня для заголовка
    val photoUrl: String? = null,
    val photoCaption: String? = null,
    val photoDate: Long? = null,
    val diaryId: String = "",     // ID записи
    val diaryIntId: Int = -1,
    val isVideo: Boolean = false,
    val videoPath: String? = null
)
