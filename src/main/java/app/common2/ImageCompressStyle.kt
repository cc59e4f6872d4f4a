package app.common2

/**
 * The image compression style switch of the common settings (FlagProvider.onCheckedChanged):
 * the in-memory copy of the IMG_COMPRESS_STYLE preference, kept in app.util7.AppUtils
 * (0: compressed, 1: original), where LockTimeApplication loads it.
 */
internal var app.util7.AppUtils.Companion.compressStyle: Int
    get() = img_compress_style
    set(value) {
        img_compress_style = value
    }
