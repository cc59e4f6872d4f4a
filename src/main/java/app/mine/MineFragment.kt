package app.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.background.CustomHomeBg
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionFragment
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.R

/**
 * The home pager's fourth tab: a scrolling column of the feature/mine cards (head info, promotion,
 * card one to three), each of which binds and themes itself. The fragment only paints the page
 * background, following the theme and whether a custom home background is set.
 */
class MineFragment : ThemeTransitionFragment() {

    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        root = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyBackgroundColor(null)
    }

    override fun applyTheme(theme: ThemeColors) {
        applyBackgroundColor(theme)
    }

    /**
     * A null theme falls back to the transition theme, then to the current theme. With a custom
     * home background the colour with alpha is used, so the picture behind stays visible.
     */
    fun applyBackgroundColor(theme: ThemeColors?) {
        val current = theme ?: ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        val color = if (CustomHomeBg.hasCustomHomeBg()) current.getBackgroundColorWithAlpha() else current.getBackgroundColor()
        root?.setBackgroundColor(color)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        root = null
    }
}
