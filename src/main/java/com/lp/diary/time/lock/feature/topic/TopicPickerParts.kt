package com.lp.diary.time.lock.feature.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.drake.brv.BindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R

// The parts of the topic picker (TopicPickerActivity): its selection model, the group list, and
// the pager of topic pages.

/** The theme the picker is drawn in: the running transition's theme, else ThemeManager's. */
internal fun pickerTheme(): ThemeColors =
    ThemeTransitionManager.currentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()

/** The page background (the colour the app's other pages paint their root with). */
internal fun ThemeColors.backgroundColor(): Int = textColor

/** The card colour of a chosen item. */
internal fun ThemeColors.selectedCardColor(): Int = selectedColor

/** The colour of ordinary text (titles, icons). */
internal fun ThemeColors.normalTextColor(): Int = subtitleColor

/**
 * The topics picked so far, in the order they were picked, shared by the picker and its pages
 * (activity scope). Every pick or unpick is posted to [topicEvents].
 */
class TopicViewModel : ViewModel() {
    val selectedTopics = ArrayList<TopicItemInfo>()
    val topicEvents = MutableLiveData<TopicItemInfo>()

    fun isSelected(topic: TopicItemInfo): Boolean = selectedTopics.any { it.uuid == topic.uuid }

    /** Picks [topic], or unpicks it when it is already picked. */
    fun toggle(topic: TopicItemInfo) {
        if (!selectedTopics.removeAll { it.uuid == topic.uuid }) {
            selectedTopics.add(topic)
        }
        topicEvents.value = topic
    }
}

/**
 * The group list's rows (layout_diary_template: a card and its title): a row is drawn selected
 * when it is the picker's current group; a tap makes it the current group and shows its topics.
 */
class GroupSelectionAdapter(
    private val activity: TopicPickerActivity,
    private val groups: List<TopicGroupInfo>,
) : (BindingAdapter, RecyclerView) -> Unit {
    override fun invoke(adapter: BindingAdapter, list: RecyclerView) {
        adapter.addType<TopicGroupInfo>(R.layout.layout_diary_template)
        adapter.onBind {
            val group = getModel<TopicGroupInfo>()
            val title = findView<TextView>(R.id.titleText)
            title.text = group.groupName
            activity.applyGroupItemColors(findView<MaterialCardView>(R.id.cardContent), title, group)
        }
        adapter.onClick(R.id.cardContent) {
            val group = getModel<TopicGroupInfo>()
            if (activity.groupSelection?.second?.groupId != group.groupId) {
                activity.groupSelection = groups.indexOf(group) to group
                adapter.notifyDataSetChanged()
                activity.populateTopics(group.contentList)
            }
        }
    }
}

/**
 * The topic pages of the picker's pager; [pages] is filled by TopicPickerActivity.populateTopics,
 * which splits a group's topics so that each page holds as many rows ([itemSize] px each) as fit
 * in the pager's height ([viewportSize], read when the pages are built).
 */
class TopicListFragmentAdapter(
    activity: FragmentActivity,
    private val pager: ViewPager2,
) : FragmentStateAdapter(activity) {
    val pages = ArrayList<Fragment>()

    val viewportSize: Int get() = pager.height

    val itemSize: Int = AppUtils.dpToPx(56)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]

    override fun getItemId(position: Int): Long = pages[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = pages.any { it.hashCode().toLong() == itemId }
}

/**
 * One page of topics (layout_diary_template rows): a picked topic is drawn highlighted, and a tap
 * picks or unpicks it in the activity's TopicViewModel.
 */
class TopicPageFragment : Fragment() {

    companion object {
        private const val ARG_LIST = "ARG_LIST"

        @JvmStatic
        fun create(topics: List<TopicItemInfo>): TopicPageFragment =
            TopicPageFragment().apply {
                arguments = Bundle().apply { putParcelableArrayList(ARG_LIST, ArrayList(topics)) }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val topics = arguments?.getParcelableArrayList<TopicItemInfo>(ARG_LIST) ?: arrayListOf()
        val viewModel = ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory())[TopicViewModel::class.java]
        val list = (view as RecyclerView).linear().setup {
            addType<TopicItemInfo>(R.layout.layout_diary_template)
            onBind {
                val topic = getModel<TopicItemInfo>()
                val title = findView<TextView>(R.id.titleText)
                title.text = topic.content
                TopicFragment.applyColors(findView(R.id.cardContent), title, viewModel.isSelected(topic))
            }
            onClick(R.id.cardContent) {
                viewModel.toggle(getModel())
                adapter.notifyItemChanged(modelPosition)
            }
        }
        list.models = topics
    }
}
