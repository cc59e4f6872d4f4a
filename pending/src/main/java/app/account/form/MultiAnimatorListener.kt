/*
 * Routes Animator callbacks to one of several unrelated targets and picks the action by an integer
 * mode fixed at construction. The general constructor takes context and data untyped, and each
 * branch casts them to the types it expects, so a mismatched pair throws ClassCastException when
 * that callback fires. The second constructor fixes mode 3, which adds the animator at start and
 * removes it at end.
 */
package app.account.form

import G7.f
import I1.c0_2
import I1.f0_2
import I1.j0_2
import T3.p_2
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.lp.diary.time.lock.feature.chart.TodayInPastYearLayoutView
import h0.e_2

// Shared animator listener; [mode] selects the behaviour, [context] and [data] hold its targets.
class MultiAnimatorListener : AnimatorListenerAdapter {
    /**
     * Values 0 to 5 have their own end branch; any other value falls to the card-reset branch in
     * onAnimationEnd.
     */
    val mode: Int
    val data: Any?
    val context: Any?

    constructor(context: Any?, mode: Int, data: Any?) : super() {
        this.mode = mode
        this.context = context
        this.data = data
    }

    constructor(callback: p_2, viewModelStore: e_2) : super() {
        this.mode = 3
        this.data = callback
        this.context = viewModelStore
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so in mode 1 a cancel runs a() and
     * then c().
     */
    override fun onAnimationCancel(animator: Animator) {
        when (mode) {
            1 -> (context as c0_2).a()
            else -> super.onAnimationCancel(animator)
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        when (mode) {
            0 -> {
                val str = data as String
                val textView = context as TextView
                textView.text = str
                // textView.animate() returns the view's shared ViewPropertyAnimator, so clearing
                // its listener stops any earlier listener from firing again when this fade-in
                // ends.
                textView.animate().alpha(1.0f).setDuration(200L).setListener(null).start()
            }
            1 -> (context as c0_2).c()
            2 -> {
                val insetsAnimation = context as j0_2
                insetsAnimation.a.d(1.0f)
                f0_2.e(data as View, insetsAnimation)
            }
            3 -> {
                (context as e_2).remove(animator)
                (data as p_2).m.remove(animator)
            }
            4 -> (context as f).setCircularRevealOverlayDrawable(null)
            5 -> {
                val navigationView = data as NavigationView
                val drawerLayout = context as DrawerLayout
                drawerLayout.b(navigationView, false)
                drawerLayout.setScrimColor(-1728053248)
            }
            else -> {
                // Any mode not matched above lands here; the card's transforms are zeroed before
                // the layout view is notified.
                val cardView: View = context as MaterialCardView
                cardView.translationX = 0.0f
                cardView.translationY = 0.0f
                cardView.rotation = 0.0f
                TodayInPastYearLayoutView.onCardAnimationEnd(data as TodayInPastYearLayoutView)
            }
        }
    }

    override fun onAnimationStart(animator: Animator) {
        when (mode) {
            1 -> (context as c0_2).b()
            3 -> {
                (data as p_2).m.add(animator)
            }
            4 -> (context as f).setCircularRevealOverlayDrawable(data as Drawable)
            else -> super.onAnimationStart(animator)
        }
    }
}
