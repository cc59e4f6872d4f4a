package app.theme.transition

import androidx.fragment.app.Fragment
import app.theme.ThemeColors

/**
 * The fragment side of ThemeTransitionActivity: on each resume the current theme of
 * ThemeTransitionManager is handed to applyTheme.
 */
abstract class ThemeTransitionFragment : Fragment() {

    open fun applyTheme(theme: ThemeColors) {}

    override fun onResume() {
        super.onResume()
        ThemeTransitionManager.currentTheme?.let { applyTheme(it) }
    }
}
