/*
 * Shows a screen where the user picks writing topics for a diary entry. onCreate binds the layout
 * and builds five fixed topic groups, then wires a horizontal group list, a paged topic view and a
 * vertical list of chosen topics. populateTopics splits a group's topics into pages sized to the
 * viewport and resets the page indicator to match. TopicViewModel holds the selected topics, and
 * each topicEvents emission refreshes the chosen list and recolours the Next button. Next joins
 * the chosen topics' content into one extra and opens the diary editor.
 */
package com.lp.diary.time.lock.feature.topic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import app.theme.ThemeColors
import com.zhpan.indicator.IndicatorView
import app.theme.transition.ThemeTransitionManager
import app.launch.BaseActivity
import app.common.util.ColorResolver as AppColors
import com.google.android.gms.internal.measurement.D1_2
import databinding.TopicPickerBinding
import com.drake.brv.BindingAdapter as GroupListHelper
import com.drake.brv.utils.linear as setLinearLayout
import com.drake.brv.utils.setup as setupAdapter
import app.common.util.ColorResolver
import statusbar.StatusBarHelper
import app.imageutils.setDebouncedClickListener as onClick
import app.util5.AppUtils.Companion.setImageTint as setTintColor

/**
 * Reads selection state from viewModel, and populateTopics and the colour helpers must only run
 * after onCreate has assigned the lateinit fields below.
 */
class TopicPickerActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setContentView; every helper method reaches views through it.
     */
    lateinit var binder: TopicPickerBinding
    /**
     * Pairs a list index with its group; starts as index 0 with the first group, and
     * applyGroupItemColors compares against its groupId.
     */
    var groupSelection: Pair<Int, TopicGroupInfo>? = null
    /**
     * Obtained through NewInstanceFactory, so TopicViewModel needs a no-argument constructor; the
     * provider returns the same instance across configuration changes of this activity.
     */
    lateinit var viewModel: TopicViewModel
    /**
     * Adapter of the selected-topics list, kept so the topicEvents observer can replace its
     * models.
     */
    lateinit var selectedListHelper: GroupListHelper

    override fun applyTheme(appTheme: ThemeColors) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the root's layout params come from the activity content
        // frame once setContentView runs.
        val view = LayoutInflater.from(this).inflate(R.layout.activity_diary_topic, null, false)

        // Binds the inflated layout by hand; a missing child view aborts with its resource name.
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )

        val btnClose = D1_2.n<android.view.View>(R.id.btnClose, view) as ImageView?
            ?: throw missingView(R.id.btnClose)
        val btnNext = D1_2.n<android.view.View>(R.id.btnNext, view) as MaterialCardView?
            ?: throw missingView(R.id.btnNext)
        val btnNextText = D1_2.n<android.view.View>(R.id.btnNextText, view) as TextView?
            ?: throw missingView(R.id.btnNextText)
        val contentViewPager = D1_2.n<android.view.View>(R.id.contentViewPager, view) as ViewPager2?
            ?: throw missingView(R.id.contentViewPager)
        val groupList = D1_2.n<android.view.View>(R.id.groupList, view) as RecyclerView?
            ?: throw missingView(R.id.groupList)
        val indicatorView = D1_2.n<android.view.View>(R.id.indicator_view, view) as IndicatorView?
            ?: throw missingView(R.id.indicator_view)
        // The root itself is cast rather than looked up, so a layout whose root is not a
        // ConstraintLayout fails here with a ClassCastException.
        val rootPage = view as ConstraintLayout
        val selectedList = D1_2.n<android.view.View>(R.id.selectedList, view) as RecyclerView?
            ?: throw missingView(R.id.selectedList)
        val title = D1_2.n<android.view.View>(R.id.title, view) as TextView?
            ?: throw missingView(R.id.title)
        val titleHadSeleted = D1_2.n<android.view.View>(R.id.titleHadSeleted, view) as TextView?
            ?: throw missingView(R.id.titleHadSeleted)

        // rootPage is passed twice: once as the binding root and once as the named rootPage view.
        binder = TopicPickerBinding(
            rootPage,
            btnClose,
            btnNext,
            btnNextText,
            contentViewPager,
            groupList,
            indicatorView,
            rootPage,
            selectedList,
            title,
            titleHadSeleted
        )
        setContentView(rootPage)

        // Created before the theme colours are applied, so the topicEvents observer below can be
        // registered against it.
        viewModel = ViewModelProvider(
            this@TopicPickerActivity,
            ViewModelProvider.NewInstanceFactory()
        )[TopicViewModel::class.java]

        // Colours come from pickerTheme() at creation time; the Next button's colours are later
        // overwritten by applyHeaderColors whenever topicEvents emits.
        binder.rootPage.setBackgroundColor(pickerTheme().backgroundColor())
        binder.btnNext.setCardBackgroundColor(pickerTheme().selectedCardColor())
        binder.title.setTextColor(pickerTheme().normalTextColor())
        binder.btnClose.setTintColor(pickerTheme().normalTextColor())
        binder.titleHadSeleted.setTextColor(pickerTheme().normalTextColor())
        // The third argument is true only when the picker theme is not dark.
        StatusBarHelper.setStatusBar(this, binder.rootPage, !pickerTheme().isDarkMode())
        val topicGroups = ArrayList<TopicGroupInfo>()

        // Each group restarts its item numbering at 0, so an item's number is only unique within
        // its group; the var is reused for every group's list.
        var topics = arrayListOf(
            TopicItemInfo(0, "几点起床/睡觉", ColorResolver.getString(R.string.topic_life_1)),
            TopicItemInfo(1, "去了哪里", ColorResolver.getString(R.string.topic_life_2)),
            TopicItemInfo(2, "见到了什么人", ColorResolver.getString(R.string.topic_life_3)),
            TopicItemInfo(3, "遇到什么事", ColorResolver.getString(R.string.topic_life_4)),
            TopicItemInfo(4, "家中的变化", ColorResolver.getString(R.string.topic_life_5)),
            TopicItemInfo(5, "今天吃的怎样", ColorResolver.getString(R.string.topic_life_6)),
            TopicItemInfo(6, "近期收支", ColorResolver.getString(R.string.topic_life_7)),
            TopicItemInfo(7, "打算去做什么事", ColorResolver.getString(R.string.topic_life_8)),
        )

        // Built first with id "0" but added to topicGroups third, so list position and groupId do
        // not match.
        val lifeGroup = TopicGroupInfo(
            "0",
            ColorResolver.getString(R.string.diary_template_life),
            0,
            topics
        )

        topics = arrayListOf(
            TopicItemInfo(0, "学习了什么", ColorResolver.getString(R.string.topic_study_1)),
            TopicItemInfo(1, "读了什么书", ColorResolver.getString(R.string.topic_study_2)),
            TopicItemInfo(2, "学习状态如何", ColorResolver.getString(R.string.topic_study_3)),
            TopicItemInfo(3, "接下来的学习计划", ColorResolver.getString(R.string.topic_study_4)),
            TopicItemInfo(4, "给自己说句鼓励的话吧", ColorResolver.getString(R.string.topic_study_5)),
            TopicItemInfo(5, "记忆深刻的内容", ColorResolver.getString(R.string.topic_study_6)),
            TopicItemInfo(6, "距离最近一次的考试有多久", ColorResolver.getString(R.string.topic_study_7)),
            TopicItemInfo(7, "学习经验分享", ColorResolver.getString(R.string.topic_study_8)),
            TopicItemInfo(8, "自己是如何克服苦难的", ColorResolver.getString(R.string.topic_study_9)),
        )

        val studyGroup = TopicGroupInfo(
            "1",
            ColorResolver.getString(R.string.diary_template_study),
            1,
            topics
        )

        topics = arrayListOf(
            TopicItemInfo(0, "工作中遇到什么棘手的事/人", ColorResolver.getString(R.string.topic_work_1)),
            TopicItemInfo(1, "工作中有成就感的事", ColorResolver.getString(R.string.topic_work_2)),
            TopicItemInfo(2, "工作中开心的事", ColorResolver.getString(R.string.topic_work_3)),
            TopicItemInfo(3, "工作中遇到的挑战", ColorResolver.getString(R.string.topic_work_4)),
            TopicItemInfo(4, "工作状态如何", ColorResolver.getString(R.string.topic_work_5)),
            TopicItemInfo(5, "工作需要改进的地方", ColorResolver.getString(R.string.topic_work_6)),
            TopicItemInfo(6, "项目进展如何", ColorResolver.getString(R.string.topic_work_7)),
            TopicItemInfo(7, "与同事关系如何", ColorResolver.getString(R.string.topic_work_8)),
            TopicItemInfo(8, "办公室的变化", ColorResolver.getString(R.string.topic_work_9)),
            TopicItemInfo(9, "工作与生活的平衡", ColorResolver.getString(R.string.topic_work_10)),
        )

        val workGroup = TopicGroupInfo(
            "2",
            ColorResolver.getString(R.string.diary_template_work),
            2,
            topics
        )

        topics = arrayListOf(
            TopicItemInfo(0, "今天的运动方式", ColorResolver.getString(R.string.topic_sport_1)),
            TopicItemInfo(1, "坚持多少天了", ColorResolver.getString(R.string.topic_sport_2)),
            TopicItemInfo(2, "身体有什么变化", ColorResolver.getString(R.string.topic_sport_3)),
            TopicItemInfo(3, "讲一下训练计划", ColorResolver.getString(R.string.topic_sport_4)),
            TopicItemInfo(4, "运动强度如何", ColorResolver.getString(R.string.topic_sport_5)),
            TopicItemInfo(5, "运动时长", ColorResolver.getString(R.string.topic_sport_6)),
            TopicItemInfo(6, "运动中遇到的人", ColorResolver.getString(R.string.topic_sport_7)),
            TopicItemInfo(7, "运动中遇到的事", ColorResolver.getString(R.string.topic_sport_8)),
            TopicItemInfo(8, "运动后的心情", ColorResolver.getString(R.string.topic_sport_9)),
        )

        val sportGroup = TopicGroupInfo(
            "3",
            ColorResolver.getString(R.string.diary_template_sport),
            3,
            topics
        )


        topics = arrayListOf(
            TopicItemInfo(0, "一段美好的回忆", ColorResolver.getString(R.string.topic_mood_1)),
            TopicItemInfo(1, "想对某人说的话", ColorResolver.getString(R.string.topic_mood_2)),
            TopicItemInfo(2, "他是怎样的人", ColorResolver.getString(R.string.topic_mood_3)),
            TopicItemInfo(3, "她是怎样的人", ColorResolver.getString(R.string.topic_mood_4)),
            TopicItemInfo(4, "幸福时光", ColorResolver.getString(R.string.topic_mood_5)),
            TopicItemInfo(5, "对未来的看法", ColorResolver.getString(R.string.topic_mood_6)),
            TopicItemInfo(6, "情感变化", ColorResolver.getString(R.string.topic_mood_7)),
            TopicItemInfo(7, "对感情的思考", ColorResolver.getString(R.string.topic_mood_8)),
        )


        val emotionGroup = TopicGroupInfo(
            "4",
            ColorResolver.getString(R.string.diary_template_emotion),
            4,
            topics
        )


        // Insertion order sets the group list order and makes the study group the one shown first
        // and initially selected.
        topicGroups.add(studyGroup)
        topicGroups.add(workGroup)
        topicGroups.add(lifeGroup)
        topicGroups.add(emotionGroup)
        topicGroups.add(sportGroup)

        // Index 0 matches topicGroups.first(), keeping both halves of the pair in step.
        groupSelection = 0 to topicGroups.first()

        // Orientation 0 is RecyclerView.HORIZONTAL, so groups scroll sideways; the same list
        // instance is given to the adapter and as models.
        binder.groupList.setLinearLayout(0)
        binder.groupList.setupAdapter(GroupSelectionAdapter(this, topicGroups))
            .models = topicGroups

        // Captured before posting so the first page set uses the study group's topics.
        val firstTopics = topicGroups.first().contentList
        binder.contentViewPager.adapter = TopicListFragmentAdapter(this, binder.contentViewPager)
        // Posting defers the paging until after onCreate returns, so populateTopics reads the
        // adapter's viewportSize and itemSize later than this adapter assignment.
        binder.contentViewPager.post {
            populateTopics(firstTopics)
        }

        // Orientation 1 is RecyclerView.VERTICAL for the chosen-topics list.
        binder.selectedList.setLinearLayout(1)
        // Inside setup the receiver is the new adapter and it is the RecyclerView; both are handed
        // to an external lambda for item configuration.
        selectedListHelper = binder.selectedList.setupAdapter { app.dialog.SwitchLambda(16).invoke(this, it) }

        // Tied to this activity's lifecycle; every emission reloads the full selection rather than
        // applying a delta.
        viewModel.topicEvents.observe(this@TopicPickerActivity) {
            selectedListHelper.models = viewModel.selectedTopics
            applyHeaderColors()
        }

        binder.btnClose.onClick { finish() }

        // A tap with no topics selected does nothing; with a selection it hands off and closes the
        // picker.
        binder.btnNext.onClick {
            if (viewModel.selectedTopics.isNotEmpty()) {
                // Contents joined by commas, e.g. two topics with contents "A" and "B" become
                // "A,B".
                val attachText = viewModel.selectedTopics.joinToString(",") { it.content }
                val bundle = androidx.core.os.bundleOf("topic_attach" to attachText)
                startActivity(Intent(this, DiaryEditorActivity::class.java).putExtras(bundle))
                // Finishing removes the picker from the back stack, so back from the editor does
                // not return here.
                finish()
            }
        }
    }

    /**
     * Rebuilds all pages of the content view pager for one topic list and resets the indicator to
     * the first page.
     */
    fun populateTopics(topics: List<TopicItemInfo>) {
        // Jumps to page 0 without animation before the pages are replaced, so the pager never
        // points past the new page count.
        binder.contentViewPager.setCurrentItem(0, false)
        binder.indicatorView.setCurrentPosition(0)
        binder.indicatorView.setSlideProgress(0f)
        binder.indicatorView.invalidate()
        val adapter = binder.contentViewPager.adapter as TopicListFragmentAdapter
        // Old pages are dropped; the adapter's item count is taken from pages after
        // notifyDataSetChanged.
        adapter.pages.clear()
        // Number of topics that fit on one page
        val step = (adapter.viewportSize.toFloat() / adapter.itemSize).toInt()
        val itemCount = topics.size
        // A step of 0 or less, from an item size larger than the viewport or a zero viewport, puts
        // everything on one page and also avoids dividing by zero in itemCount / step.
        if (itemCount <= step || step <= 0) {
            adapter.pages.add(TopicPageFragment.create(topics))
        } else {
            // With step 3 and 10 topics, i runs 0..3 giving ranges 0-3, 3-6, 6-9 and 9-10, four
            // pages; with 9 topics the last range is 9-9.
            for (i in 0..(itemCount / step)) {
                val fromIndex = i * step
                // The last iteration takes the remainder up to itemCount rather than a full step.
                val endIndex = if (i == itemCount / step) {
                    itemCount
                } else {
                    (i + 1) * step
                }
                // Skips the empty range that the last iteration yields when itemCount is an exact
                // multiple of step.
                if (fromIndex < endIndex) {
                    val subList = topics.subList(fromIndex, endIndex)
                    if (subList.isNotEmpty()) {
                        adapter.pages.add(TopicPageFragment.create(subList))
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        // The indicator's page count follows the rebuilt adapter, so its dots match the new pages.
        binder.indicatorView.setPageSize(binder.contentViewPager.adapter!!.itemCount)
        binder.indicatorView.notifyDataChanged()
    }

    /**
     * Shows the Next button as inactive when nothing is selected and highlighted otherwise, using
     * the current theme's card and selected colours.
     */
    fun applyHeaderColors() {
        val next: Int
        // An empty selection gets the plain card colour and the shared normal text tint; the cast
        // of currentTheme() throws if it is not a ThemeColors.
        if (viewModel.selectedTopics.isEmpty()) {
            binder.btnNext.setCardBackgroundColor(
                (ThemeTransitionManager.instance.currentTheme() as ThemeColors).cardColor
            )
            next = AppColors.getColor(R.color.normal_text_tint)
        } else {
            binder.btnNext.setCardBackgroundColor(
                (ThemeTransitionManager.instance.currentTheme() as ThemeColors).selectedColor
            )
            next = (ThemeTransitionManager.instance.currentTheme() as ThemeColors).selectedTextColor
        }
        binder.btnNextText.setTextColor(next)
    }

    // Highlights a group item when it is the currently selected group
    fun applyGroupItemColors(cardView: MaterialCardView, textView: TextView, group: TopicGroupInfo) {
        val color: Int
        // A null groupSelection makes the left side null, so the item is styled as unselected.
        if (groupSelection?.second?.groupId != group.groupId) {
            cardView.setCardBackgroundColor(
                (ThemeTransitionManager.instance.currentTheme() as ThemeColors).cardColor
            )
            color = AppColors.getColor(R.color.normal_text_tint)
        } else {
            cardView.setCardBackgroundColor(
                (ThemeTransitionManager.instance.currentTheme() as ThemeColors).selectedColor
            )
            color = (ThemeTransitionManager.instance.currentTheme() as ThemeColors).selectedTextColor
        }
        textView.setTextColor(color)
    }
}
