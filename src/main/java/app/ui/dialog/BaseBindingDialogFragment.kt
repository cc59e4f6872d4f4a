package app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * A dialog fragment whose content is the view binding [createBinding] makes. The binding is
 * dropped with the view.
 */
abstract class BaseBindingDialogFragment<T : ViewBinding> : DialogFragment() {
    var binding: T? = null
        private set

    abstract fun createBinding(): T

    /** Whether a touch outside the dialog closes it. */
    open fun shouldDismissOnTouchOutside(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val result = createBinding()
        binding = result
        return result.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(shouldDismissOnTouchOutside())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
