/*
 * Shows a list of TopicItemInfo rows passed in under the ARG_LIST argument and lets the user pick
 * one. onCreate copies the arguments into items, and onViewCreated sets up the RecyclerView and
 * hands items to it as models. Selection state lives in a TemplateTopicViewModel scoped to the
 * activity. A click updates its colorIndexMap and calls setShowId. Each bind colors the row
 * through applyColors by comparing the row's _id with currentTemplateItemId.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import app.databinding.ListSheetBinding
import app.launch.BaseBindingFragment
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

class TopicFragment : BaseBindingFragment<ListSheetBinding>() {


    companion object {
        @JvmStatic
        fun applyColors(cardView: MaterialCardView, textView: TextView, isThemeActive: Boolean) {
            cardView.setCardBackgroundColor(
                if (isThemeActive) {
                    val themeColor = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    themeColor.indicatorColor
                } else {
                    val themeColor = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    themeColor.accentColor
                }
            )
            textView.setTextColor(
                if (isThemeActive) {
                    val themeColor = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    themeColor.rippleColor
                } else {
                    val themeColor = ThemeTransitionManager.instance.currentTheme as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    themeColor.dividerColor
                }
            )
        }
    }

    var items = arrayListOf<TopicItemInfo>()

    override fun createBinding(): ListSheetBinding {
        val view = layoutInflater.inflate(2131558654, null, false)
        // A null result means the layout lacks the required list, so creation fails with a message
        // naming that resource.
        val recyclerView = D1_2.n<RecyclerView>(2131363816, view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(2131363816)
            )
        return ListSheetBinding(view as ConstraintLayout, recyclerView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing key also yields an empty list, and toArrayList copies the result so items
            // is its own ArrayList.
            items = getParcelableArrayList<TopicItemInfo>("ARG_LIST")?.toArrayList() ?: arrayListOf()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Scoped to the activity, so the selection state is shared with any other fragment of the
        // same activity that requests this class.
        val templateTopicViewModel = ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())
            .get(TemplateTopicViewModel::class.java)

        binding?.recyclerView?.linear()?.setup {
            // 注册数据类型
            addType<TopicItemInfo> { R.layout.layout_diary_template }
            // 绑定时设置颜色
            onBind {
                // The row's title shows the topic (what the row's data binding did).
                findView<TextView>(R.id.titleText).text = getModel<TopicItemInfo>().content
                applyColors(this.findView(R.id.cardContent), this.findView(R.id.titleText), templateTopicViewModel.currentTemplateItemId == getModel<TopicItemInfo>()._id)
            }
            onClick(R.id.cardContent) {
                // Proceeds only when the clicked row is not already marked true, so clicking the
                // marked row again does nothing.
                modelPosition.takeIf {
                    templateTopicViewModel.colorIndexMap[getModel<TopicItemInfo>()._id] != true
                }?.let {
                    // With rows 5 and 7 and row 5 marked, clicking 7 sets map[5] to false and
                    // map[7] to true; if no row is marked, the false is written under key 0.
                    val temp = models.orEmpty().filterIsInstance<TopicItemInfo>().firstOrNull { model -> templateTopicViewModel.colorIndexMap[model._id] == true }
                    templateTopicViewModel.colorIndexMap[temp?._id ?: 0]= false
                    templateTopicViewModel.colorIndexMap[getModel<TopicItemInfo>()._id]= true
                    templateTopicViewModel.setShowId(
                        getModel<TopicItemInfo>()._id,
                        getModel<TopicItemInfo>()
                    )
                    // Rebinds every row so applyColors re-checks each _id against
                    // currentTemplateItemId.
                    notifyDataSetChanged()
                }
            }
        }?.models = items


    }
}

private fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)
