/*
 * Binds one entry of the text panel's color list (viewType 0) or size list (any other viewType)
 * and marks the entry that matches the panel's current state. bindData only casts the item. All
 * view work happens in bindPayloads, which sizes the row from the width the panel computed, draws
 * the selection, and installs a ClickDispatcher carrying the panel, code 11 for colors or 12 for
 * sizes, and the item. Layout choice and cast follow the same viewType, so both must agree.
 */
package app.textpanel

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.util.ColorResolver
import app.theme.transition.ThemeTransitionManager
import app.ui.click.ClickDispatcher
import app.ui.holder.BaseViewHolder
import app.util5.AppUtils
import app.common.util.AppContextProvider
import com.google.android.material.imageview.ShapeableImageView
import com.lp.diary.time.lock.R
import app.theme.ThemeColors

class TextColorAdapter(
    private val panel: TextPanelPage,
    private val viewType: Int
) : BaseViewHolder() {

    override fun getLayoutId(): Int {
        return when (viewType) {
            0 -> R.layout.item_text_color
            else -> R.layout.item_text_size
        }
    }

    override fun bindData(data: Any?) {
        when (viewType) {
            0 -> {
                // The cast accepts null but throws ClassCastException for an item of the other
                // type.
                data as TextColorItem?
            }
            else -> {
                data as TextSizeItem?

            }
        }
    }

    override fun bindPayloads(data: Any?, payloads: ArrayList<Any>, adapter: BaseViewHolder) {
        when (viewType) {
            0 -> {
                data as TextColorItem?

                val colorIv = findView<ShapeableImageView>(R.id.iv_color)

                val checkIv = findView<ImageView>(R.id.iv_color_check)
                val layout = findView<View>(R.id.layout_color_section)

                // colorItemSize is set by postSetupColorList before this adapter is attached, so
                // every row gets the same width.
                layout.layoutParams.width = panel.colorItemSize

                // A null item leaves the views untouched and sets no click listener.
                // Color.parseColor below throws IllegalArgumentException for a string it cannot
                // read.
                data?.let { item ->
                    colorIv.setBackgroundColor(Color.parseColor(item.colorData.color))
                    // 样式设置

                    if (item.colorData.color == panel.stateModel?.textColor) {

                        // Reached only when the item's color string equals stateModel.textColor
                        // exactly, so a difference in case or a missing '#' counts as unselected;
                        // the check icon then takes the theme's weekday color.
                        val theme = ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors

                        AppUtils.setTintListFromColor(
                            checkIv,
                            theme.getWeekdayColor()
                        )
                    } else {
                        // Any other row gets a transparent tint, so its check icon is not seen.
                        AppUtils.setTintListFromColor(checkIv, ColorResolver.getColor(R.color.color_transparent))
                    }

                    layout.setOnClickListener(
                        ClickDispatcher(panel, 11, item)
                    )
                }
            }

            else -> {

                data as TextSizeItem?

                val sizeTv = findView<TextView>(R.id.tv_size)
                val layout = findView<View>(R.id.layout_size_section)

                layout.layoutParams.width = panel.sizeItemSize

                data?.let { item ->
                    // 样式设置
                    sizeTv.text = item.sizeData.name

                    val model = panel.stateModel

                    // Selected when the model's baseSize equals this size; with no model, no row
                    // is selected.
                    if (model != null && model.baseSize == item.sizeData.textSize) {

                        val theme = ThemeTransitionManager.getInstance().getCurrentTheme() as ThemeColors
                        sizeTv.setTextColor(theme.getFallbackColor())
                    } else {

                        panel.textStyle?.let { style ->
                            var currentColor = ColorResolver.getColor(R.color.black_55)

                            // An unselected label follows the text style's curRecTextColor,
                            // falling back to black_55.
                            val styleColor = style.curRecTextColor
                            if (!styleColor.isNullOrEmpty()) {
                                var color: String = styleColor

                                // A bare hex value gets '#' prepended, e.g. "FF0000" becomes
                                // "#FF0000"; a value that still fails to parse keeps black_55.
                                if (!color.startsWith("#")) {
                                    color = "#$color"
                                }

                                try {
                                    currentColor = Color.parseColor(color)
                                } catch (e: Exception) {

                                    e.printStackTrace()
                                }
                            }

                            sizeTv.setTextColor(currentColor)
                        } ?: run {

                            // With no text style, the label uses the default text color resource.
                            var defaultColor = Color.BLACK
                            try {
                                defaultColor = AppContextProvider.context.resources.getColor(R.color.color_default_text_color)
                            } catch (e: Exception) {
                                // stays black when the color can't be resolved
                            }
                            sizeTv.setTextColor(defaultColor)
                        }
                    }


                    layout.setOnClickListener(
                        ClickDispatcher(panel, 12, item)
                    )
                }
            }
        }
    }
}
