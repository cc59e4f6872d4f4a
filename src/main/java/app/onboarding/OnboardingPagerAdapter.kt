/*
 * Serves a fixed list of ready-made fragment instances to ViewPager2. The page count is the list
 * size, and each position indexes the list directly.
 */
package app.onboarding

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lp.diary.time.lock.activity.LaunchActivity

class OnboardingPagerAdapter(
    activity: LaunchActivity,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
