/*
 * An immutable copy of a Rect's four edges, compared by value.
 */
package app.layout

import android.graphics.Rect

class WindowBounds(rect: Rect) {

    /**
     * The edges are read once, so later changes to the source Rect do not show here.
     */
    val left: Int = rect.left
    val top: Int = rect.top
    val right: Int = rect.right
    val bottom: Int = rect.bottom

    /**
     * Returns a new Rect on each call, so callers may change it without affecting this object.
     */
    fun toRect(): Rect {
        return Rect(left, top, right, bottom)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowBounds) return false
        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        if (bottom != other.bottom) return false
        return true
    }

    /**
     * Example: edges 1, 2, 3, 4 hash to ((1·31+2)·31+3)·31+4 = 31810.
     */
    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }

    override fun toString(): String {
        return this::class.java.simpleName + " { [" + left + "," + top + "," + right + "," + bottom + "] }"
    }
}
