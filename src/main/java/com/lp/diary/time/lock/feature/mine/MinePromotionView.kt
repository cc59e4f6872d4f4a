/*
 * Inflates a promotion card with one tappable frame that opens PerActivity, and starts the view
 * hidden. When the account check reports true, every userInfoData emission hides it again. The
 * card also redraws on each theme change.
 */
package com.lp.diary.time.lock.feature.mine

import app.util6.ErrorReporter
import android.content.Context
import com.lp.diary.time.lock.feature.list.PerActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.util5.AppUtils.Companion.setDebouncedClickListener as debouncedClick
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import databinding.ViewMinePromotionBinding
import pay.PaySuccessFlagHolder
import app.theme.transition.ThemeTransitionManager
import ui.base.BindingConstraintLayout
import app.callbacks2.Closeables.findActivity

class MinePromotionView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<ViewMinePromotionBinding>(context, attrs, null) {
    /**
     * Binds three children in order and throws with the name of the first one missing.
     */
    override fun getViewBinding(): ViewMinePromotionBinding {
        val view = LayoutInflater.from(context).inflate(2131558682, this, false)
        addView(view)
        var id = 2131362058
        // 任一必需视图缺失时跳出，抛出缺失 ID 的异常
        run {
            val layout = D1_2.n(id, view) as FrameLayout? ?: return@run
            id = 2131362715
            val view1 = D1_2.n(id, view) as MaterialCardView? ?: return@run
            id = 2131363270
            // This ImageView must be present, but it is not kept: the binding receives only the
            // frame, the card and the text.
            D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131363271
            val view2 = D1_2.n(id, view) as TextView? ?: return@run
            return ViewMinePromotionBinding(view as ConstraintLayout, layout, view1, view2)
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initBinding() {
        super.initBinding()
        // The view starts hidden, and nothing in this class sets it visible.
        visibility = GONE

        var isChArc = false
        // If the SDK call throws, isChArc stays false and no userInfoData observer is registered.
        try {
            isChArc = ErrorReporter.getSdk().isCHAccountSys()
        } catch (ignored: Exception) {
        }

        // With an observer registered, any later emission, including a null one, sets the view to
        // GONE.
        if (isChArc) {
            findActivity(context)?.let { activity ->
                PaySuccessFlagHolder.userInfoData.observe(activity as AppCompatActivity) {
                    visibility = GONE
                }
            }
        }

        // 设置点击事件
        mViewBinding?.layout?.debouncedClick(500L) {
            // The 500 ms debounce stops a double tap from opening PerActivity twice.
            PerActivity.show(context)
        }

        // Only a redraw is requested; the binding is not rebuilt.
        findActivity(context)?.let { activity ->
            ThemeTransitionManager.instance.themeLiveData.observe(activity as AppCompatActivity) {
                invalidate()
            }
        }
    }
}
