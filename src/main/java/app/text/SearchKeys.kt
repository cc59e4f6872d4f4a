package app.text

import app.common.AppUtils

/** The search key of a name: Unicode-folded, spaces unified and trimmed, lower case (AppUtils.normalizeKey). */
fun String.normalized(): String = AppUtils.normalizeKey(this)
