package app.launch

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2

/** The views of activity_launch: the root, the guide container, the splash image and the guide pager. */
class LaunchBinding(
    private val root: ConstraintLayout,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val guideLayout: ConstraintLayout,
    @JvmField val splashImage: ImageView,
    @JvmField val viewPager: ViewPager2
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = root
}
