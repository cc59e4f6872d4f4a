/*
 * Wraps a StickerData so that two items are equal exactly when their StickerData values are equal,
 * and gives them matching hash codes.
 */
package app.sticker2

/**
 * 表情包数据
 * @property stickerData 表情包数据
 */
class StickerItem(val stickerData: StickerData) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is StickerItem) return false
		if (stickerData != other.stickerData) return false
		return true
	}

	override fun hashCode(): Int {
		// The constant false term adds the same amount for every item, so only stickerData decides
		// the hash.
		return stickerData.hashCode() * 31 + false.hashCode()
	}

	override fun toString(): String {
		return "StickerItem(stickerData=$stickerData, isSelected=false)"
	}
}
