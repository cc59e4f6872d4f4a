/*
 * Round view drawn as a filled circle with an inner blur. The fill, shadeColor, is color scaled to
 * 70% per RGB channel, and a BlurMaskFilter INNER pass in color is drawn over the same circle.
 * Both constructors seed the colors from the current theme's baseColor, and updateColor recomputes
 * the shade and redraws.
 */
package com.lp.diary.time.lock.feature.bottombar

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.tencent.mm.opensdk.modelbiz.a_2
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

class InnerShaderCircleView : View {
    constructor(context: Context) : super(context) {
        // Property initializers run before this body, so the zero defaults below don't overwrite
        // these values. The transition manager's current theme is used when it is a ThemeColors,
        // otherwise ThemeManager's.
        val appTheme = (ThemeTransitionManager.getInstance()
            .currentTheme as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()
        val cultureColor = appTheme.baseColor
       color = cultureColor
        shadeColor = cultureColor
        setupColor(cultureColor)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val appTheme = (ThemeTransitionManager.getInstance()
            .currentTheme as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()
        val cultureColor = appTheme.baseColor
        color = cultureColor
        shadeColor = cultureColor
        setupColor(cultureColor)
    }

    /**
     * Scales each channel by 0.7 and truncates. For example, rgb(200, 101, 50) gives 140.0, 70.7
     * and 35.0, so shadeColor becomes rgb(140, 70, 35).
     */
    private fun setupColor(cultureColor: Int) {
        val colorList = listOf(
            Color.red(
                cultureColor
            ), Color.green(
                cultureColor
            ), Color.blue(cultureColor)
        )
        val red = colorList[0].toFloat() * 0.7f
        val green = colorList[1].toFloat() * 0.7f
        val blue = colorList[2].toFloat() * 0.7f
        val content = "lightAdjust lightStrength:-0.3 $red $green $blue"
        a_2.s(Thread.currentThread().name, ":", content, "ColorUtils")
        var adjustedRed = red.toInt()
        if (adjustedRed < 0) {
            adjustedRed = 0
        }
        if (adjustedRed > 255) {
            adjustedRed = 255
        }
        var adjustedGreen = green.toInt()
        if (adjustedGreen < 0) {
            adjustedGreen = 0
        }
        if (adjustedGreen > 255) {
            adjustedGreen = 255
        }
        var adjustedBlue = blue.toInt()
        if (adjustedBlue < 0) {
            adjustedBlue = 0
        }
        if (adjustedBlue > 255) {
            adjustedBlue = 255
        }
        shadeColor = Color.rgb(adjustedRed, adjustedGreen, adjustedBlue)
    }

    /**自身颜色*/
    var shadeColor :Int =0
    /**阴影颜色*/
     var color :Int =0
    /**
     * color keeps the given value for the blur pass; only shadeColor is derived from it.
     */
    fun updateColor(@ColorInt color: Int) {
        this.color = color
        setupColor(color)
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 设置阴影
        setLayerType(
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) LAYER_TYPE_SOFTWARE else LAYER_TYPE_HARDWARE,
            null
        )
        // Width alone fixes the circle, centered at (radius, radius); a width of 120 gives radius
        // 60 and a blur radius of 5.4.
        val radius = width / 2f
        val strokeWidth = radius * 0.09f
        // 绘制主体圆
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = shadeColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(radius, radius, radius, paint)

        // 用内模糊在同一个圆上绘制内阴影
        val paint2 = Paint().apply {
            isAntiAlias = true
            color = this@InnerShaderCircleView.color
            style = Paint.Style.FILL
            maskFilter = (BlurMaskFilter(
                strokeWidth,
                BlurMaskFilter.Blur.INNER
            ))
        }

        // Over the same circle, the INNER blur covers the center fully in color and turns
        // translucent toward the edge over about strokeWidth, so the darker fill shows as a ring
        // there.
        canvas.drawCircle(radius, radius, radius, paint2)
    }

}
