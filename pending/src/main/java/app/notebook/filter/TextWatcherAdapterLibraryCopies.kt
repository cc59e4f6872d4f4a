package app.notebook.filter

import android.text.Editable
import android.view.View
import com.google.android.material.search.SearchView
import com.google.android.material.textfield.TextInputLayout

// Moved verbatim out of TextWatcherAdapter.kt: kind 8 copies
// Material SearchView (clear button visibility) and kind 9 copies Material TextInputLayout
// (counter and placeholder updates). No call site builds TextWatcherAdapter with kind 8 or 9
// (built kinds: 0, 1, 5, 6, 7, 10, 11, 12, 13). This file stays in pending.

private class TextWatcherAdapterLibraryCopy(val kind: Int, val target: Any) {
    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            8 -> {
                (target as SearchView).k.setVisibility(if ((s?.length ?: 0) > 0) View.VISIBLE else View.GONE)
            }
        }
    }

    fun afterTextChanged(s: Editable?) {
        when (kind) {
            9 -> {
                (target as TextInputLayout).u(!(target as TextInputLayout).Y2, false)
                if ((target as TextInputLayout).k) {
                    (target as TextInputLayout).n(s)
                }
                if ((target as TextInputLayout).s) {
                    (target as TextInputLayout).v(s)
                }
            }
        }
    }
}
