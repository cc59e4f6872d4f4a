package base

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import app.launch.BaseActivity

/**
 * An activity whose content is a view binding: [createBinding] inflates it in onCreate, and
 * [binding] holds it afterwards.
 */
abstract class ViewBindingActivity<VB : ViewBinding> : BaseActivity() {
    private var viewBinding: VB? = null

    /** The binding made in onCreate; reading it earlier throws. */
    val binding: VB
        get() = viewBinding ?: throw IllegalStateException("binding is made in onCreate")

    /** Inflates this screen's binding. */
    abstract fun createBinding(): ViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val made = createBinding() as VB
        viewBinding = made
        setContentView(made.root)
    }
}
