package app.model

/**
 * Plain holder of a slider's value, index, count and offset.
 */
internal class SliderSnapshot {
    var value: Float = 0f
    var index: Int = 0
    var count: Int = 0
    var offset: Float = 0f

    /** Copies all fields from [other], which must not be null. */
    fun copyFrom(other: SliderSnapshot?) {
        // A null other throws NullPointerException here, before any field is changed.
        val state = other!!
        value = state.value
        index = state.index
        count = state.count
        offset = state.offset
    }
}
