package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

/**
 * A dialog fragment whose content is the view binding that [inflateBinding] makes. The binding
 * lives from onCreateView to onDestroyView; a full-screen dialog fills the window.
 */
abstract class BindingDialogFragment<VB : ViewBinding> : DialogFragment() {

    var binding: VB? = null

    open val isFullScreen: Boolean
        get() = true

    abstract fun inflateBinding(): ViewBinding

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val created = inflateBinding() as VB
        binding = created
        return created.root
    }

    override fun onStart() {
        super.onStart()
        if (isFullScreen) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
