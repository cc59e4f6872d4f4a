/*
 * Builds and shows a share image: a photo with a logo bar drawn beneath it. onCreate reads the
 * photo path from the PIC_WITHOUT_LOGO_PATH intent extra and styles the views from the current
 * theme. It attaches ShareModeCheckedListener to the mode radio group and a debounced
 * ActivityActionHandler to the card. Then it either shows a logo file restored from the saved
 * state or launches SaveShareFileCoroutine to produce one. loadImage swaps the displayed file
 * between the logo and plain versions, and withLogo and logoFile survive recreation through the
 * saved-instance bundle.
 */
package com.lp.diary.time.lock.feature.editor.export

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.work.impl.model.f
import app.launch.BaseActivity
import app.util5.AppUtils.Companion as ClickUtils
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.lp.common.uimodule.view.CommonCloseTopBar
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.timeline.style.ActivityActionHandler
import com.lp.diary.time.lock.utils.GlassEdgeSurface
import export.SaveShareFileCoroutine
import export.ShareModeCheckedListener
import app.glass.GlassEdgeDrawable
import app.ui.insets.ScreenInfo
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import app.text.state.SizeClamp
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.common.util.exportBitmapToCache
import app.wrap.CallbackHolder

class PicShareActivity : BaseActivity() {

    companion object {
        const val DEFAULT_MODE: Int = 0

        /**
         * Decodes the photo, creates a bitmap of the same width with extra height for the bar, and
         * draws the photo at the top. It then measures and lays out the bar layout into the bottom
         * strip and writes the result to a cache file. For example, a 1080x1920 photo with a bar
         * measuring 200 px gives a 1080x2120 result, with the bar drawn in the rect (0, 1920,
         * 1080, 2120).
         */
        @JvmStatic
        @Throws(IOException::class)
        fun drawShareBitmap(activity: PicShareActivity, pathSrc: String): File? {
            // 读取原始图片
            val picFile = File(pathSrc)
            val opt = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            val picBitmap = BitmapFactory.decodeFile(picFile.path, opt)
            // The bar is as tall as the share-bottom layout lays out at the photo's width.
            val logoTopHeight: Int = logoBarHeight(activity, picBitmap.width)
            val logoBottomHeight: Int = logoBarHeight(activity, picBitmap.width)

            // 创建目标 Bitmap（宽度与原图一致，底部留出 logo 栏高度）
            val resultWidth = picBitmap.width
            // Only the height grows; the bar takes the full width below the photo.
            val resultHeight = picBitmap.height + logoBottomHeight
            val resultBitmap =
                Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_4444)

            val content =
                "drawLogoShareInCanvasBottom resultBitmap :" + resultBitmap.width + "x" + resultBitmap.height
            Log.i("Diary2Bmp", Thread.currentThread().name + ":" + content)

            // 绘制图片（不进行任何压缩）
            val canvas = Canvas(resultBitmap)
            val paint = Paint().apply {
                isAntiAlias = true
            }

            // 主图号贴在顶部
            val left = 0f
            val top = 0f
            // The photo sits at the origin, so its bottom edge is exactly where the bar strip
            // starts.
            canvas.drawBitmap(picBitmap, left, top, paint)

            // 1. 定义矩形区域（左, 上, 右, 下）
            val rect1 = Rect(
                0,
                (canvas.height - logoBottomHeight),
                canvas.width,
                (canvas.height)
            )

            // 绘制logo。logo位于底部
            val inflater = LayoutInflater.from(activity)
            // The bar is inflated without a parent, and its margins are set on the existing layout
            // params before measuring so that the measure pass uses them.
            val bottomShareView = inflater.inflate(R.layout.layout_diary_photo_share_bottom, null)
            val leftLayoutParams =
                bottomShareView.findViewById<View>(R.id.ll_layout_diary_photo_share_bottom_left_part).layoutParams as ViewGroup.MarginLayoutParams
            leftLayoutParams.leftMargin = SizeClamp.computeSize(28)
            val rightLayoutParams =
                bottomShareView.findViewById<View>(R.id.ll_layout_diary_photo_share_bottom_right_part).layoutParams as ViewGroup.MarginLayoutParams
            rightLayoutParams.rightMargin = SizeClamp.computeSize(27)

            // Both specs are EXACTLY, so the bar is forced to the strip's size. The margin change
            // above can alter the bar's natural height, but not the space it is drawn into.
            val widthSpec =
                View.MeasureSpec.makeMeasureSpec(rect1.width(), View.MeasureSpec.EXACTLY)
            val heightSpec =
                View.MeasureSpec.makeMeasureSpec(rect1.height(), View.MeasureSpec.EXACTLY)
            bottomShareView.measure(widthSpec, heightSpec)
            // A layout pass is needed before draw so the child views have positions. Without it,
            // the bar would draw with its children unplaced.
            bottomShareView.layout(0, 0, rect1.width(), rect1.height())

            // 保存 Canvas 状态并平移
            canvas.save()
            // The view draws from its own (0,0), so translating moves that origin to the top-left
            // of the strip. restore below undoes the shift.
            canvas.translate(rect1.left.toFloat(), rect1.top.toFloat()) // 移动到目标位置

            // 绘制底部栏
            bottomShareView.draw(canvas)

            // 恢复 Canvas 状态
            canvas.restore()

            val fileShareTemp = exportBitmapToCache(resultBitmap)

            return fileShareTemp
        }
    }



    /**
     * Set in onCreate before setContentView; getScreenInfo and loadImage read it, so neither may
     * run before onCreate assigns it.
     */
    lateinit var binder: PicShareBinding

    /**
     * Chooses which version loadImage shows. It defaults to true and is overwritten from the
     * bundle on recreation.
     */
    var withLogo = true


    /**
     * Null until a composed file exists. On recreation it is restored only if the saved path still
     * points to an existing file.
     */
    var logoFile: File? = null
    var picPathWithoutLogo: String? = null

    /**
     * The same ConstraintLayout serves as both the root view and the content panel for inset
     * handling.
     */
    override fun getScreenInfo(): ScreenInfo = ScreenInfo(
        activity = this,
        rootView = binder.rootLayout as ConstraintLayout,
        contentPanel = binder.rootLayout as ConstraintLayout,
        notNeedStatusBarPadding = false,
        notNeedNavigationBarPadding = false,
        isLightBgStatusBar = true
    )

    /**
     * Theme colors are read directly from ThemeManager in onCreate instead.
     */
    override fun applyTheme(colors: ThemeColors) {
        // 空实现
    }


    /**
     * 向用户展示分享图片
     *
     * @param withLogo 是否展示带 logo 的图片
     */
    fun loadImage(withLogo: Boolean) {
        // If the chosen file or path is null, the image view keeps whatever it already shows.
        if (withLogo) {
            logoFile?.absolutePath?.let {
                (binder.imageView as SubsamplingScaleImageView).setImage(ImageSource.uri(it))
            }
        } else {
            picPathWithoutLogo?.let {
                (binder.imageView as SubsamplingScaleImageView).setImage(ImageSource.uri(it))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 您的核心 UI 初始化逻辑（布局加载、视图获取、监听器设置等）
        val inflater = LayoutInflater.from(this)
        // Each view is looked up by id, and a missing view aborts creation with a
        // NullPointerException. The when block names the first missing view in lookup order,
        // resolved through getResourceName.
        val view = inflater.inflate(2131558455, null, false)
        val cardView = D1_2.n(2131362077, view) as MaterialCardView?
        val titleView = D1_2.n(2131362078, view) as TextView?
        val radioGroup = D1_2.n(2131362882, view) as RadioGroup?
        val imageView = D1_2.n(2131363255, view) as SubsamplingScaleImageView?
        val highLevelButton = D1_2.n(R.id.rb_hign_level_qr_code, view) as MaterialRadioButton?
        val changeBgButton = D1_2.n(R.id.rb_use_change_bg_mode, view) as MaterialRadioButton?
        val topBar = D1_2.n(2131363805, view) as CommonCloseTopBar?
        if (cardView == null || titleView == null || radioGroup == null || imageView == null ||
            highLevelButton == null || changeBgButton == null || topBar == null
        ) {
            // 按查找顺序报告第一个缺失的视图 ID
            val missingId = when {
                cardView == null -> 2131362077
                titleView == null -> 2131362078
                radioGroup == null -> 2131362882
                imageView == null -> 2131363255
                highLevelButton == null -> R.id.rb_hign_level_qr_code
                changeBgButton == null -> R.id.rb_use_change_bg_mode
                else -> 2131363805
            }
            throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(missingId)
            )
        }
        // The inflated root is passed twice to the binding, as both root and rootLayout.
        val rootLayout = view as ConstraintLayout
        val binder = PicShareBinding(rootLayout, cardView, titleView, radioGroup, imageView, rootLayout, topBar)
        this.binder = binder
        setContentView(rootLayout)

        val color = ThemeManager.getCurrentTheme().getListColor(8)
        (binder.rootLayout as ConstraintLayout).setBackgroundColor(color)

        // After recreation the mode and the existing logo file are restored. On a fresh start
        // logoFile stays null, which forces the file to be regenerated below.
        if (savedInstanceState != null) {
            withLogo = savedInstanceState.getBoolean("with_logo")
            logoFile = savedInstanceState.getString("logo_path")?.let { File(it) }
                ?.takeIf { it.exists() }
        } else {
            logoFile = null
        }


        picPathWithoutLogo = getIntent().getStringExtra("PIC_WITHOUT_LOGO_PATH")

        // With no photo path, the toolbar, listeners and image load are all skipped, leaving only
        // the themed background.
        if (picPathWithoutLogo.isNullOrEmpty()) {
            return
        }

        // Toolbar
        (binder.topBar as CommonCloseTopBar).setup(
            title = f.k(R.string.share),
            showSure = false,
            onBack = { finish() },
            backIconColor = ThemeManager.getCurrentTheme().getBaseColor(),
            textColor = ThemeManager.getCurrentTheme().getSubtitleColor(),
            topBarBackColor = ThemeManager.getCurrentTheme().getPressedColor()

        )

        val bgColor = ThemeManager.getCurrentTheme().getBaseColor()
        (binder.cardView as MaterialCardView).setCardBackgroundColor(bgColor)
        // The glass drawable reuses the card's corner radius so the title background follows the
        // card's rounded shape.
        val radius = (binder.cardView as MaterialCardView).radius // 获取卡片圆角半径
        val glassDrawable = GlassEdgeDrawable(
            cornerRadius = radius,
            profile = GlassEdgeSurface.Profile.SOLID_CARD
        )
        // 设置底卡色
        glassDrawable.setGlassColor(
            glassColor = bgColor,
            strokeColor = 0,
            isZeroBlur = false
        )
        (binder.titleView as TextView).background = glassDrawable

        val modeGroup = binder.radioGroup as RadioGroup
        modeGroup.setOnCheckedChangeListener(ShareModeCheckedListener(this))
        // The cast assumes every child of the group is a MaterialRadioButton. The state list is
        // matched in order, so a checked button gets the base color and any other button gets the
        // nav color.
        for (i in 0 until modeGroup.childCount) {
            val radioButton = modeGroup.getChildAt(i) as MaterialRadioButton
            val themeManager = ThemeTransitionManager.getInstance()
            val base =
                ((themeManager.getCurrentTheme() as ThemeColors).getBaseColor())
            val nav =
                ((themeManager.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()).getNavColor())
            val colors = intArrayOf(base, nav)
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), // 选中
                intArrayOf(-android.R.attr.state_checked) // 未选中
            )
            radioButton.buttonTintList = ColorStateList(states, colors)
            radioButton.setTextColor(
                ((themeManager.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()).getSubtitleColor())
            )
        }

        // The listener is attached before this call, so this initial check can already notify
        // ShareModeCheckedListener.
        modeGroup.check(if (!withLogo) R.id.rb_use_change_bg_mode else R.id.rb_hign_level_qr_code)

        val clickListener = ActivityActionHandler(12, this)
        // The handler gets clicks on the card, and clicks closer together than 500 ms are dropped.
        ClickUtils.setDebouncedClickListener(binder.cardView as MaterialCardView, 500L, listener = clickListener)


        picPathWithoutLogo?.let { path ->
            if (logoFile == null) {
                // The coroutine runs in lifecycleScope, so it is cancelled when the activity is
                // destroyed. When a restored file exists, it is shown directly in the restored
                // mode instead.
                lifecycleScope.launch { SaveShareFileCoroutine(this@PicShareActivity, path).invoke() }
            } else {
                loadImage(withLogo)
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // 保存当前状态
        outState.putBoolean("with_logo", withLogo)
        // The path may be null, in which case onCreate finds no file and regenerates it.
        outState.putString("logo_path", logoFile?.absolutePath)
        super.onSaveInstanceState(outState)
    }


}

/** The share screen's views, found by id in onCreate. */
class PicShareBinding(
    val root: android.view.View,
    val cardView: android.view.View,
    val titleView: android.view.View,
    val radioGroup: android.view.View,
    val imageView: android.view.View,
    val rootLayout: android.view.View,
    val topBar: android.view.View,
)

/** The natural height of the share logo bar (layout_diary_photo_share_bottom) at [width] pixels. */
private fun logoBarHeight(activity: PicShareActivity, width: Int): Int {
    /**
     * A fresh, unparented bar is inflated on every call. drawShareBitmap calls this twice with the
     * same width.
     */
    val bar = LayoutInflater.from(activity).inflate(R.layout.layout_diary_photo_share_bottom, null)
    /**
     * The width is exact and the height is UNSPECIFIED, so measuredHeight is the height the bar
     * wants at that width.
     */
    bar.measure(
        android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
    )
    return bar.measuredHeight
}
