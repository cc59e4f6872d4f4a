package app.theme

import androidx.viewpager2.widget.ViewPager2
import app.collections.CollectionUtils2
import com.lp.diary.time.lock.theme.ThemeDesignActivity

/** Remembers and shows the theme of the selected banner page. */
class ThemePageChangeListener(val activity: ThemeDesignActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // A position with no theme leaves the selected id and the shown theme unchanged.
        val t = CollectionUtils2.getOrNull(activity.themes, position) as ThemeColors?
        if (t != null) {
            // The id is stored before onThemeSelected is called.
            activity.selectedThemeId = t.themeKey
            val s = "onPageSelected: $position theme:$t"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", s, "MockThemeHomePagePresenter")
            activity.onThemeSelected(t)
        }
    }
}
