/*
 * Shows an upgrade card with a glass-edged background. Tapping the card opens PerActivity, and the
 * card's visibility follows the payment user data. The same GlassEdgeDrawable instance is set as
 * the background and redrawn on theme changes. Each userInfoData emission sets the view to GONE or
 * VISIBLE depending on whether the user's policy is PhaseA1.
 */
package com.lp.diary.time.lock.feature.mine

import android.content.Context
import com.lp.diary.time.lock.feature.list.PerActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.util5.AppUtils.Companion.setDebouncedClickListener as debouncedClick
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.utils.GlassEdgeSurface
import databinding.Update2ProBinding
import app.glass.GlassEdgeDrawable
import pay.PaySuccessFlagHolder
import app.theme.transition.ThemeTransitionManager
import ui.base.BindingConstraintLayout
import app.callbacks2.Closeables.findActivity

class Update2ProView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<Update2ProBinding>(context, attrs, null) {
    /**
     * Binds four children in order and throws with the resource name of the first one missing.
     */
    override fun getViewBinding(): Update2ProBinding {
        val view = LayoutInflater.from(context).inflate(2131558814, this, false)
        addView(view)
        var id = 2131362129
        // 任一必需视图缺失时跳出，抛出缺失 ID 的异常
        run {
            val layout = D1_2.n(id, view) as ConstraintLayout? ?: return@run
            id = 2131362715
            val view1 = D1_2.n(id, view) as MaterialCardView? ?: return@run
            id = 2131363246
            val view2 = D1_2.n(id, view) as ImageView? ?: return@run
            id = 2131363770
            val view3 = D1_2.n(id, view) as TextView? ?: return@run
            return Update2ProBinding(view as ConstraintLayout, layout, view1, view2, view3)
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initBinding() {
        super.initBinding()
        
        // getDimension returns pixels, so the drawable's corner radius follows the screen density.
        val cornerRadius = resources.getDimension(2131165266)
        val glassDrawable = GlassEdgeDrawable(cornerRadius, GlassEdgeSurface.Profile.SOLID_CARD)
        
        // The drawable is kept in a local so the theme observer below can redraw this exact
        // instance.
        mViewBinding?.layout?.background = glassDrawable

        findActivity(context)?.let { activity ->
            ThemeTransitionManager.instance.themeLiveData.observe(activity as AppCompatActivity) {
                // The drawable is invalidated first so its new theme colours are picked up, then
                // the view redraws.
                glassDrawable.invalidateSelf()
                invalidate()
            }
        }
        
        // Taps within 500 ms of the last accepted tap are ignored.
        mViewBinding?.view1?.debouncedClick(500L) {
            PerActivity.show(
                context,
            )
        }
        
        // 监听支付状态
        PaySuccessFlagHolder.userInfoData.observe(findActivity(context) as AppCompatActivity) { user ->
            // A paying user (VIP or lifetime VIP) has no use for the offer.
            val paid = user?.policy is policy.ChinaUserPolicy.PhaseA1
            // A null user makes paid false, so the card shows. The card is hidden only when the
            // policy is PhaseA1.
            visibility = if (paid) {
                GONE
            } else {
                VISIBLE
            }
        }
    }
}
