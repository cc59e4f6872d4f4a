package animation

/** One keyframe: the value at [startValue] and at [endValue], from [startProgress] to [endProgress]. */
class KeyframePair(
    @JvmField val startValue: Any?,
    @JvmField val endValue: Any?,
    @JvmField val startProgress: Float,
    @JvmField val endProgress: Float
)
