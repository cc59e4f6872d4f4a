package keyframe

import animation.KeyframePair

/** The keyframes of an animated value, read by position (0..1). */
interface KeyframeSource {
    fun getSource(): KeyframePair

    fun isEmpty(): Boolean

    fun getStartPosition(): Float

    fun getSpeed(): Float

    fun isPositionSeekable(position: Float): Boolean

    fun isPositionInRange(endPosition: Float): Boolean
}
