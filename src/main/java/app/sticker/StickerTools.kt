package app.sticker

/** Digest provider of DigestRegistry (kind 3); its other roles live in StickerToolsLibraryCopies/StickerToolsUnreached. */
class StickerTools(@JvmField val kind: Int)
