package zf

import kotlinx.coroutines.sync.SemaphoreSegment

class g : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment {
        // Touches i_2 before the segment is created
        i_2.a
        return SemaphoreSegment(id, prev, 0)
    }

    companion object {
        @JvmField
        val a = g()
    }
}
