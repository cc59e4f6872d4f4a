/*
 * Integer size with rotation; ratio helpers use width and height only.
 */
package com.lp.common.core.bean

data class WHSize(val width: Int, val height: Int, val rotation: Int = 0) :
    BaseWHSize(width.toFloat(), height.toFloat())
