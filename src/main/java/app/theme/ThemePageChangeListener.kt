package app.theme

import androidx.viewpager2.widget.ViewPager2
import com.lp.diary.time.lock.theme.ThemeDesignActivity

/** Remembers and shows the theme of the selected banner page. */
class ThemePageChangeListener(val activity: ThemeDesignActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // A position with no theme leaves the selected id and the shown theme unchanged.
        val t = activity.themes.getOrNull(position)
        if (t != null) {
            // The id is stored before the theme is applied.
            activity.selectedThemeId = t.themeKey
            val s = "onPageSelected: $position theme:$t"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", s, "MockThemeHomePagePresenter")
            activity.applyTheme(t)
        }
    }
}
