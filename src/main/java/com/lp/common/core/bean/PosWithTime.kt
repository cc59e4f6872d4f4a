/*
 * Pairs an integer position with a Long time value.
 */
package com.lp.common.core.bean

data class PosWithTime(val pos: Int, val time: Long)
