/*
 * Customises the rating alert once its dialog, content container and confirm button exist. It
 * makes the dialog non-cancelable, adjusts the padding, icon size and button corners, then
 * inflates the rating layout into the container. The rating bar gets dark- or light-specific star
 * drawables, the description and confirm button get palette colours, and the button starts
 * disabled. The star listener receives the same FloatRef that RatingDialogAction reads on confirm,
 * along with the icon, the binding and the button.
 */
package app.dialog4

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog4.RatingContentBinding as c_2
import app.dialog4.RatingStarListener as CustomHomeBgParam
import com.lp.common.uimodule.rate.RatingStar
import app.rating.RatingTarget
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.button.MaterialButton
import com.lp.common.uimodule.rate.ReviewBar
import com.lp.diary.time.lock.feature.dialog.ColorPalette
import kotlin.jvm.internal.Ref.FloatRef

internal class RatingDialogBinder(private val dark: Boolean, private val colors: ColorPalette, private val listener: RatingTarget, private val selectedRating: FloatRef) : (Any?, Any?, Any?) -> Any? {

    override fun invoke(value1: Any?, value2: Any?, value3: Any?): Any? {
        // The argument order is fixed as dialog, content container and confirm button; any other
        // types throw ClassCastException.
        val dialog = value1 as Dialog
        val contentView = value2 as LinearLayout
        val confirmBtn = value3 as MaterialButton

        dialog.setCancelable(false)
        // The cancel listener still fires on a programmatic cancel(), which setCancelable(false)
        // does not block.
        dialog.setOnCancelListener(RatingCancelListener(0, listener))

        // 调整标题、文本、按钮的间距
        val titleLayout = dialog.findViewById<View>(2131362598)
        val titleTopPadding: Int = AppUtils.dpToPx(25)
        val titleBottomPadding: Int = AppUtils.dpToPx(23)
        titleLayout.setPadding(
            titleLayout.getPaddingLeft(),
            titleTopPadding,
            titleLayout.getPaddingRight(),
            titleBottomPadding
        )

        val bodyLayout = dialog.findViewById<View>(2131362600)
        val bodyTopPadding: Int = AppUtils.dpToPx(15)
        bodyLayout.setPadding(
            bodyLayout.getPaddingLeft(),
            bodyTopPadding,
            bodyLayout.getPaddingRight(),
            bodyLayout.getPaddingBottom()
        )

        // 调整 icon 大小
        val iconView = dialog.findViewById<ImageView>(2131362601)
        val iconParams = iconView.getLayoutParams()
        iconParams.width = AppUtils.dpToPx(48)
        iconParams.height = AppUtils.dpToPx(48)
        iconView.setLayoutParams(iconParams)

        // 调整 confirm 按钮
        confirmBtn.setCornerRadius(AppUtils.dpToPx(15))

        // 给内容布局添加视图
        val inflater = LayoutInflater.from(dialog.getContext())
        // Inflating with the container as parent but not attached gives the view layout params
        // from that container; addView then attaches it once.
        val ratingLayout = inflater.inflate(2131558532, contentView, false)
        contentView.addView(ratingLayout)

        // missingId tracks which required view is being looked up, so the exception below names
        // the first one that came back null.
        var missingId = 2131363305
        val description = D1_2.n(2131363305, ratingLayout) as TextView?
        if (description != null) {
            missingId = 2131363306
            val ratingBar = D1_2.n(2131363306, ratingLayout) as ReviewBar?
            if (ratingBar != null) {
                // Throws ClassCastException if the inflated root is not a ConstraintLayout.
                val binding = c_2(ratingLayout as ConstraintLayout, description, ratingBar)

                // 更换5星样式
                val fillRes = if (dark) 2131231286 else 2131231285
                val emptyRes = if (dark) 2131231284 else 2131231283
                ratingBar.starScaleType = ImageView.ScaleType.CENTER_INSIDE
                // Existing star views are removed first, and refreshStars runs only after all
                // three drawables are replaced.
                ratingBar.removeAllViews()
                val starDrawables = ratingBar.starDrawables
                starDrawables.put(RatingStar.FILL, ratingBar.context.getDrawable(fillRes)!!)
                // The half state reuses the fill drawable, so a half star looks full; a missing
                // drawable makes !! throw.
                starDrawables.put(RatingStar.HALF, ratingBar.context.getDrawable(fillRes)!!)
                starDrawables.put(RatingStar.EMPTY, ratingBar.context.getDrawable(emptyRes)!!)
                ratingBar.refreshStars()

                // 调整文本颜色
                description.setTextColor(colors.secondaryText)

                // 设置确认按钮颜色
                val states = arrayOf(intArrayOf(-16842910), intArrayOf())
                // In a ColorStateList the first matching state set wins and the empty set matches
                // any state, so index 0 applies only under the first state set and index 1, from
                // the palette, is the fallback.
                val btnBgColor = intArrayOf(
                    if (dark) 0x17FFFFFF else 0x1328221B,
                    colors.primaryFill
                )
                val btnTextColor = intArrayOf(
                    if (dark) 0xFFB7B6B1.toInt() else 0xFF69645C.toInt(),
                    colors.primaryInk
                )
                confirmBtn.setBackgroundTintList(
                    ColorStateList(
                        states,
                        btnBgColor
                    )
                )
                confirmBtn.setTextColor(
                    ColorStateList(
                        states,
                        btnTextColor
                    )
                )
                confirmBtn.setEnabled(false)

                ratingBar.setListener(CustomHomeBgParam(selectedRating, iconView, binding, confirmBtn, 4))

                return Unit
            }
        }
        val resourceName = ratingLayout.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
