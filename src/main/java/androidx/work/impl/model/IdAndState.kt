/*
 * Pairs a work spec id with its WorkInfo state. Two instances are equal when their ids match and
 * their states are the same enum constant. The hash is the id's hash times 31 plus the state's
 * hash.
 */
package androidx.work.impl.model

import androidx.work.WorkInfo

/**
 * The id of a work spec together with its state.
 */
class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state: WorkInfo.State? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdAndState) return false
        val that = other
        if (id != that.id) {
            return false
        }
        return state === that.state
    }

    override fun hashCode(): Int {
        val result = id!!.hashCode() * 31
        return state!!.hashCode() + result
    }

    override fun toString(): String {
        return "IdAndState(id=" +
            id +
            ", state=" +
            state +
            ")"
    }
}
