/*
 * Secondary tool page for text stickers that lets the user pick a text color, a text size and an
 * alignment. initBinding loads the palette colors and nine preset sizes, sets layout managers and
 * click listeners, tints the alignment icons and observes shared content data. Adapter creation is
 * deferred through posted ToolbarLayoutTask runnables, because the postSetup functions size each
 * item from the list's measured width. Each TextColorAdapter reads colorItemSize, sizeItemSize,
 * stateModel and textStyle from this page to draw its rows, so those fields must be set before an
 * adapter is attached.
 */
package app.textpanel

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.ObserverWrapper
import app.callbacks.CallbackDispatcher
import app.callbacks2.Closeables
import app.databinding.PanelTextStickerPageBinding
import app.text.state.EditorStateModel
import app.theme.transition.ThemeTransitionManager
import app.ui.holder.StickerAdapter
import app.util5.AppUtils
import app.common.util.AppContextProvider as ContextProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import app.theme.ThemeColors
import app.common.AppUtils as SharedHelperHolder

class TextPanelPage(context: Context, val stateModel: EditorStateModel?) :
    BaseToolSecondardPage<PanelTextStickerPageBinding>(context) {

    // 颜色列表
    var textColorItems: List<TextColorItem>? = null

    // 尺寸列表
    var textSizeItems: List<TextSizeItem>? = null

    // color adapter
    var colorAdapter: StickerAdapter? = null

    // size adapter
    var sizeAdapter: StickerAdapter? = null

    // 颜色item宽度
    var colorItemSize: Int = 0

    // 尺寸item宽度
    var sizeItemSize: Int = 0

    // 文本-样式
    var textStyle: BackgroundItem? = null

    /**
     * Inflates without attaching, adds the view as a child itself, then binds to it, so the
     * binding's root is that child.
     */
    override fun getViewBinding(): PanelTextStickerPageBinding {


        val inflate = LayoutInflater.from(getContext())
            .inflate(R.layout.panel_text_sticker_page, this, false);
        this.addView(inflate)
        return PanelTextStickerPageBinding.bind(inflate);
    }

    override fun initBinding() {
        super.initBinding()

        // 颜色列表数据
        this.textColorItems = ColorPalette.getPresetColors().map { TextColorItem(it) } as MutableList<TextColorItem>

        // UI设置
        mViewBinding!!.colorList.layoutManager = GridLayoutManager(
            context,
            2,
            GridLayoutManager.HORIZONTAL,
            false
        )

        // Posted so it runs after the list is laid out and its width is known.
        mViewBinding!!.colorList.post(ToolbarLayoutTask(this, 1))

        // 尺寸列表
        val sizeDataList = ArrayList<TextSizeData>()
        // Nine sizes from 12 to 24, each labelled by its number; a row shows as selected when its
        // value equals stateModel.baseSize.
        sizeDataList.add(TextSizeData("12", 12))
        sizeDataList.add(TextSizeData("14", 14))
        sizeDataList.add(TextSizeData("15", 15))
        sizeDataList.add(TextSizeData("16", 16))
        sizeDataList.add(TextSizeData("17", 17))
        sizeDataList.add(TextSizeData("18", 18))
        sizeDataList.add(TextSizeData("20", 20))
        sizeDataList.add(TextSizeData("22", 22))
        sizeDataList.add(TextSizeData("24", 24))
        this.textSizeItems = sizeDataList.map { TextSizeItem(it) } as MutableList<TextSizeItem>

        mViewBinding!!.sizeList.layoutManager =
            LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }

        mViewBinding!!.sizeList.post(ToolbarLayoutTask(this, 0))

        // 初始state
        // 对齐
        mViewBinding?.toolButton2?.setOnClickListener(
            ToolbarClickListener(this, 2)
        )

        mViewBinding?.toolButton3?.setOnClickListener(
            ToolbarClickListener(this, 3)
        )

        mViewBinding?.toolButton4?.setOnClickListener(
            ToolbarClickListener(this, 4)
        )

        // All three alignment icons get the same theme tint; postSetupTextAlign decides which one
        // is visible.
        mViewBinding?.alignCenterIcon?.apply {
            val theme = ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors
            AppUtils.setTintListFromColor(this, theme.getWeekdayColor())
        }
        mViewBinding?.alignLeftIcon?.apply {
            val theme = ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors
            AppUtils.setTintListFromColor(this, theme.getWeekdayColor())
        }

        mViewBinding?.alignRightIcon?.apply {
            val theme = ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors
            AppUtils.setTintListFromColor(this, theme.getWeekdayColor())
        }

        mViewBinding?.alignLeftIcon?.post(ToolbarLayoutTask(this, 3))


        mViewBinding?.toolButton0?.setOnClickListener(
            ToolbarClickListener(this, 0)
        )

        mViewBinding?.toolButton1?.setOnClickListener(
            ToolbarClickListener(this, 1)
        )

        // 数据监听
        val activity = Closeables.findActivity(context)

        // The activity is passed as the observer's owner. With any other kind of context, or when
        // sharedHelper or its model is null, the page registers no observer.
        if (activity is AppCompatActivity) {
            SharedHelperHolder.sharedHelper?.model?.contentObserver?.observe(
                activity, ObserverWrapper(
                    10,
                    CallbackDispatcher(25, this)
                )
            )
        }
    }

    override fun getTitleName(): String {
        return ContextProvider.context.resources.getString(R.string.title_text_setting)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        // oldWidth is 0 on the first layout, so only later width changes, e.g. from 1080 to 2340
        // px, trigger a new layout pass.
        if (oldWidth > 0 && newWidth != oldWidth) {
            post(ToolbarLayoutTask(this, 2))
        }
    }

    companion object {
        // 刷新颜色选择框
        @JvmStatic
        fun TextPanelPage.postSetupColorList() {
            // Reads the measured width, which is 0 before layout; mViewBinding must not be null
            // here.
            val parentWidth = mViewBinding!!.colorList.width
            val margin = AppUtils.dpToPx(42)

            val spanCount = 7
            val spanWidth = parentWidth.toFloat() / spanCount

            // Item width is one seventh of the list width, but not below the 42 dp minimum. For
            // example, a 1050 px list gives 150 px items unless the minimum is larger; in that
            // case fewer than seven fit and the list scrolls.
            colorItemSize = if (spanWidth < margin) margin.toInt() else spanWidth.toInt()

            // Each run builds a new adapter that replaces the earlier one, so rows are rebound
            // with the new width.
            colorAdapter = StickerAdapter().apply {
                addBinder(TextColorAdapter(this@postSetupColorList, 0))
            }

            mViewBinding!!.colorList.adapter = colorAdapter

            colorAdapter?.submitList(textColorItems as MutableList<TextColorItem>)
        }

        // 刷新尺寸选择框
        @JvmStatic
        fun TextPanelPage.postSetupSizeList() {
            val parentWidth = mViewBinding!!.sizeList.width
            val margin = AppUtils.dpToPx(50)

            val spanCount = 7
            val spanWidth = parentWidth.toFloat() / spanCount

            // Same rule as the color list, with a 50 dp minimum.
            sizeItemSize = if (spanWidth < margin) margin.toInt() else spanWidth.toInt()

            sizeAdapter = StickerAdapter().apply {
                addBinder(TextColorAdapter(this@postSetupSizeList, 1))
            }
            mViewBinding!!.sizeList.adapter = sizeAdapter

            sizeAdapter?.submitList(textSizeItems as MutableList<TextSizeItem>)
        }

        // 刷新居中对齐
        @JvmStatic
        fun TextPanelPage.postSetupTextAlign() {
            // Does nothing when stateModel or its textAlign is null, or when the value is not one
            // of these three constants. It only ever makes an icon visible and never hides the
            // others.
            stateModel?.textAlign?.let {
                when (it) {
                    Gravity.CENTER_HORIZONTAL -> {
                        mViewBinding?.alignCenterIcon?.visibility = View.VISIBLE
                    }

                    Gravity.LEFT -> {
                        mViewBinding?.alignLeftIcon?.visibility = View.VISIBLE
                    }

                    Gravity.RIGHT -> {
                        mViewBinding?.alignRightIcon?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
