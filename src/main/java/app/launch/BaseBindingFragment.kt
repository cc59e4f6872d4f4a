/*
 * Fragment base that gets its view from a subclass-supplied ViewBinding and holds that binding
 * only while the view exists. onCreateView is final, so subclasses override createBinding instead.
 * binding is null before onCreateView and after onDestroyView.
 */
package app.launch

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.theme.transition.ThemeTransitionFragment

abstract class BaseBindingFragment<T : ViewBinding> : ThemeTransitionFragment() {
    var binding: T? = null
        private set
    private lateinit var context: Context

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        context = requireContext()
        // The cast is unchecked, so a wrong binding type only fails later, where binding is used
        // as T.
        val result = createBinding() as T
        binding = result
        return result.root
    }

    abstract fun createBinding(): ViewBinding

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
