/*
 * Float size feeding the shared ratio helpers directly.
 */
package com.lp.common.core.bean

data class WHSizeF(val width: Float, val height: Float) : BaseWHSize(width, height)
