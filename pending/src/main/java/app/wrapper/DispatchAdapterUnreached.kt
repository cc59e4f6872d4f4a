// Member moved verbatim out of DispatchAdapter.kt: nothing calls it and it
// names diary.DiaryEntry, which exists nowhere. This file stays in pending.
//
package app.wrapper

import diary.DiaryEntry

private class DispatchAdapterUnreached(@JvmField val tag: Int, @JvmField val target: Any?) {

    fun onComplete(obj: Any?) {
        val entry = obj as DiaryEntry?
    }
}
