package utils

import android.graphics.Typeface

/**
 * The outcome of a font request: [result] 0 when [typeface] was loaded, otherwise the failure
 * code (-3 when the request gave nothing).
 */
class AppLogger @JvmOverloads constructor(@JvmField val result: Int, @JvmField val typeface: Typeface? = null) {
    constructor(typeface: Typeface) : this(0, typeface)

    fun isSuccess(): Boolean = result == 0
}
