/*
 * Inflates the welcome layout and attaches a ClickDispatcher, built with 14 and this fragment, to
 * the start button. What pressing start does is decided entirely by that dispatcher.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.launch.LaunchActivityAction
import app.ui.clicks.ClickDispatcher
import com.lp.diary.time.lock.R

class WelcomeFragment : Fragment() {

    var binding: LaunchActivityAction? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_start).setOnClickListener(ClickDispatcher(14, this))
    }
}
