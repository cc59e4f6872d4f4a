package app.sticker2

/**
 * 表情包数据
 */
data class StickerData(val path: String) {

}
