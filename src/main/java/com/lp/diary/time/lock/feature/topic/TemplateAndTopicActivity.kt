/*
 * Shows a screen with two switchable panels, one for diary templates and one for browsing writing
 * topics. onCreate inflates the layout, binds its views into a PageStateBinding and restores the
 * panel and page state. It then builds five fixed topic groups and hands the same list to the
 * title indicator and the pager. It also feeds both template lists from a Room LiveData query for
 * templates with status 1. The selectedTemplate flag decides which panel is visible and which tab
 * label gets which theme colour, and it is set both by the tab labels and by the card.
 * selectedTemplate, topicPage and templateChanged round-trip through onSaveInstanceState.
 */
package com.lp.diary.time.lock.feature.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.impl.G_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.f
import app.launch.BaseActivity
import com.drake.brv.BindingAdapter
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.AppDatabase_Impl
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.bottombar.InnerShaderCircleView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.databinding.PageStateBinding
import app.diary.timeline.BottomSpacingDecoration
import app.common.util.AppContextProvider.context
import app.ui.insets.ScreenInfo
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import app.data.query.DaoQueryCallable
import app.callbacks.DispatchingHandler
import app.theme.transition.ThemeTransitionManager
import app.theme.ThemeColors
import app.theme.ThemeManager.defaultTheme
import androidx.room.RoomSQLiteQuery
import com.drake.brv.utils.setup
import com.drake.brv.utils.linear
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setImageTint

/**
 * Nearly all setup happens in onCreate, and the fields below carry the state that the click
 * handlers, observers and onTopicsUpdated share afterwards.
 */
class TemplateAndTopicActivity : BaseActivity() {

    companion object {
        /**
         * Page index used for topicPage when no saved state exists, and the value onTopicsUpdated
         * passes to the navigator in that case.
         */
        const val DEFAULT_TAB = 0
    }

    /**
     * Coroutine scope for the seeding work launched at the end of onCreate; onDestroy cancels it,
     * so that work does not outlive the activity.
     */
    private val scope = MainScope()

    /**
     * Assigned near the top of onCreate; every method below dereferences it, so none of them may
     * run before that assignment or they throw UninitializedPropertyAccessException.
     */
    lateinit var binder: PageStateBinding

    /**
     * Taken from this activity's viewModelStore, so the same instance, and its items list read by
     * updateCardStyle, survives a configuration change.
     */
    lateinit var viewModel: TemplateTopicViewModel

    /**
     * Stays null until the template RecyclerView is set up in onCreate; the LiveData observer
     * writes to it with a safe call.
     */
    var templateAdapter: BindingAdapter? = null

    /**
     * Current topic page index, saved under "topic_page" and restored in onCreate; onTopicsUpdated
     * marks this index on the title navigator.
     */
    @JvmField var topicPage = DEFAULT_TAB


    @Volatile
    var templateChanged = false

    @Volatile
    var topicItems: ArrayList<TopicItemInfo>? = null

    /**
     * True shows secondaryContainer and hides viewM, and false does the reverse; it defaults to
     * true on a fresh start.
     */
    var selectedTemplate = true

    /**
     * Passes groupO as both layout arguments and asks for both status bar and navigation bar
     * padding, because both notNeed flags are false.
     */
    override fun getScreenInfo(): ScreenInfo {
        return ScreenInfo(
            this,
            binder.groupO as ConstraintLayout,
            binder.groupO as ConstraintLayout,
            notNeedStatusBarPadding = false,
            notNeedNavigationBarPadding = false
        )
    }

    override fun applyTheme(themeColors: ThemeColors) {
    }

    /**
     * The theme is looked up again on every call, and it falls back to defaultTheme() when the
     * current theme is not a ThemeColors. With selectedTemplate true, textG gets the disabled
     * colour and textH the ripple tint; false swaps the two.
     */
    fun updateTextColors(selectedTemplate: Boolean) {
        binder.textG.setTextColor(
            if (selectedTemplate) {
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getDisabledColor()
            } else {
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getRippleTint()
            }
        )
        binder.textH.setTextColor(
            if (!selectedTemplate) {
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getDisabledColor()
            } else {
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getRippleTint()
            }
        )
    }

    /**
     * Recolours the card from the picked topics held in viewModel.items. An empty list gives an
     * accent background with divider-coloured text. Any picks give an indicator background with
     * ripple-coloured text, so a first pick switches the card from the first style to the second.
     */
    fun updateCardStyle() {
        if (viewModel.items.isEmpty()) {
            (binder.viewD as MaterialCardView).setCardBackgroundColor(
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getAccentColor()
            )
            binder.textE.setTextColor(
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getDividerColor()
            )
        } else {
            (binder.viewD as MaterialCardView).setCardBackgroundColor(
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getIndicatorColor()
            )
            binder.textE.setTextColor(
                (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getRippleColor()
            )
        }
    }

    /**
     * The order matters: the binding must exist before the theme colours, the lists and the
     * listeners can touch views, and the saved state must be read before the initial visibility is
     * applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent and not attached, then used as the content view further down, so
        // the binding is built before anything is shown.
        val inflate = LayoutInflater.from(this).inflate(R.layout.dlg_page_state, null, false)

        // Bind the layout's views; the first missing one is reported by its resource name
        var missingId = 2131362011
        // missingId is reassigned before each lookup. When a lookup yields null, the block returns
        // null while missingId still holds the ID that failed, and the elvis after the block puts
        // that ID into the exception.
        binder = run bind@{
            val imageView = D1_2.n(missingId, inflate) as ImageView? ?: return@bind null
            missingId = 2131362049
            val textView = D1_2.n(missingId, inflate) as TextView? ?: return@bind null
            missingId = 2131362108
            val cardView = D1_2.n(missingId, inflate) as MaterialCardView? ?: return@bind null
            missingId = 2131362158
            val extraView = D1_2.n<View>(missingId, inflate) ?: return@bind null
            missingId = 2131362250
            val viewPager = D1_2.n(missingId, inflate) as ViewPager2? ?: return@bind null
            missingId = 2131362697
            // This view must be present, but it is only checked and not passed into the binding;
            // the lookup further down is handled the same way.
            D1_2.n(missingId, inflate) as InnerShaderCircleView? ?: return@bind null
            missingId = 2131362957
            val firstPanel = D1_2.n(missingId, inflate) as ConstraintLayout? ?: return@bind null
            missingId = 2131362965
            val secondPanel = D1_2.n(missingId, inflate) as ConstraintLayout? ?: return@bind null
            missingId = 2131363034
            val actionCard = D1_2.n(missingId, inflate) as MaterialCardView? ?: return@bind null
            // The root is cast directly instead of being looked up, so a root that is not a
            // ConstraintLayout throws ClassCastException instead of the missing-view exception.
            val rootLayout = inflate as ConstraintLayout
            missingId = 2131363433
            val firstList = D1_2.n(missingId, inflate) as RecyclerView? ?: return@bind null
            missingId = 2131363641
            val secondList = D1_2.n(missingId, inflate) as RecyclerView? ?: return@bind null
            missingId = 2131363733
            val firstLabel = D1_2.n(missingId, inflate) as TextView? ?: return@bind null
            missingId = 2131363746
            D1_2.n(missingId, inflate) as ConstraintLayout? ?: return@bind null
            missingId = 2131363764
            val secondLabel = D1_2.n(missingId, inflate) as TextView? ?: return@bind null
            missingId = 2131363768
            val thirdLabel = D1_2.n(missingId, inflate) as TextView? ?: return@bind null
            missingId = 2131363815
            val indicator = D1_2.n(missingId, inflate) as MagicIndicator? ?: return@bind null
            // Arguments are positional and must follow the constructor's order; rootLayout is
            // passed twice, once as the root and once as one of the view fields.
            PageStateBinding(
                rootLayout,
                imageView,
                textView,
                cardView,
                extraView,
                viewPager,
                firstPanel,
                secondPanel,
                actionCard,
                rootLayout,
                firstList,
                secondList,
                firstLabel,
                secondLabel,
                thirdLabel,
                indicator
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + inflate.resources.getResourceName(missingId)
        )

        // Runs only after binding succeeds, so a missing view fails before any content is set.
        setContentView(inflate)

        // NewInstanceFactory builds the model through a no-argument constructor, so
        // TemplateTopicViewModel must have one.
        viewModel =
            ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory(), defaultViewModelCreationExtras).get(
                TemplateTopicViewModel::class
            )

        // savedInstanceState is null on first launch, so the elvis defaults apply: true,
        // DEFAULT_TAB and false. When a Bundle exists but lacks a key, getBoolean gives false and
        // getInt gives 0. The keys must match those written in onSaveInstanceState.
        selectedTemplate = savedInstanceState?.getBoolean("selected_template") ?: true
        topicPage = savedInstanceState?.getInt("topic_page") ?: DEFAULT_TAB
        templateChanged = savedInstanceState?.getBoolean("template_changed") ?: false

        (binder.groupO as ConstraintLayout).setBackgroundColor(
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getShadowColor()
        )
        // Applies the restored selectedTemplate to the labels and panels, using the same logic as
        // the click handlers, so a recreated screen reopens on the same panel.
        updateTextColors(selectedTemplate)
        (binder.secondaryContainer as ConstraintLayout).visibility = if (selectedTemplate) View.VISIBLE else View.GONE
        (binder.viewM as ConstraintLayout).visibility = if (!selectedTemplate) View.VISIBLE else View.GONE

        (binder.viewD as MaterialCardView).setCardBackgroundColor(
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getIndicatorColor()
        )
        // Set once here; neither updateTextColors nor updateCardStyle touches textF afterwards.
        binder.textF.setTextColor(
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getSubtitleColor()
        )

        // sortNum = size is evaluated inside apply before each add, so items are numbered in
        // insertion order: the first gets 0 and the eighth gets 7. Each itemId is a fixed string,
        // and content comes from f.k with a string resource.
        val defaultList = ArrayList<TopicItemInfo>().apply {
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "几点起床/睡觉",
                    content = f.k(R.string.topic_0_wakeup)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "去了哪里",
                    content = f.k(R.string.topic_0_place)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "见到了什么人",
                    content = f.k(R.string.topic_0_by)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "遇到什么事",
                    content = f.k(R.string.topic_0_thing)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "家中的变化",
                    content = f.k(R.string.topic_0_home)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "今天吃的怎样",
                    content = f.k(R.string.topic_0_food)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "近期收支",
                    content = f.k(R.string.topic_0_pay)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "打算去做什么事",
                    content = f.k(R.string.topic_0_to_do)
                )
            )
        }

        // groupId and sortNum are both 0 for this group, as each later group repeats its own
        // number in both fields.
        val defaultGroup = TopicGroupInfo(
            groupId = "0",
            groupName = f.k(R.string.topic_0),
            sortNum = 0,
            contentList = defaultList
        )

        // Nine items, so sortNum runs from 0 to 8.
        val studyList = ArrayList<TopicItemInfo>().apply {
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "学习了什么",
                    content = f.k(R.string.topic_1_learn)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "读了什么书",
                    content = f.k(R.string.topic_1_book)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "学习状态如何",
                    content = f.k(R.string.topic_1_status)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "接下来的学习计划",
                    content = f.k(R.string.topic_1_plan)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "给自己说句鼓励的话吧",
                    content = f.k(R.string.topic_1_encourage)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "记忆深刻的内容",
                    content = f.k(R.string.topic_1_memory)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "距离最近一次的考试有多久",
                    content = f.k(R.string.topic_1_distance)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "学习经验分享",
                    content = f.k(R.string.topic_1_share)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "自己是如何克服苦难的",
                    content = f.k(R.string.topic_1_difficult)
                )
            )
        }

        // Group 1; its list position in topicGroups is 0, not 1.
        val studyGroup = TopicGroupInfo(
            groupId = "1",
            groupName = f.k(R.string.topic_1),
            sortNum = 1,
            contentList = studyList
        )

        // Ten items, so sortNum runs from 0 to 9.
        val workList = ArrayList<TopicItemInfo>().apply {
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作中遇到什么棘手的事/人",
                    content = f.k(R.string.topic_2_trouble)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作中有成就感的事",
                    content = f.k(R.string.topic_2_success)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作中开心的事",
                    content = f.k(R.string.topic_2_happy)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作中遇到的挑战",
                    content = f.k(R.string.topic_2_challenge)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作状态如何",
                    content = f.k(R.string.topic_2_status)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作需要改进的地方",
                    content = f.k(R.string.topic_2_improve)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "项目进展如何",
                    content = f.k(R.string.topic_2_progress)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "与同事关系如何",
                    content = f.k(R.string.topic_2_relation)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "办公室的变化",
                    content = f.k(R.string.topic_2_office)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "工作与生活的平衡",
                    content = f.k(R.string.topic_2_balance)
                )
            )
        }

        // Group 2, placed second in topicGroups.
        val workGroup = TopicGroupInfo(
            groupId = "2",
            groupName = f.k(R.string.topic_2),
            sortNum = 2,
            contentList = workList
        )

        // Nine items numbered 0 to 8, like the study list.
        val exerciseList = ArrayList<TopicItemInfo>().apply {
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "今天的运动方式",
                    content = f.k(R.string.topic_3_today)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "坚持多少天了",
                    content = f.k(R.string.topic_3_duration)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "身体有什么变化",
                    content = f.k(R.string.topic_3_body)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "讲一下训练计划",
                    content = f.k(R.string.topic_3_plan)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "运动强度如何",
                    content = f.k(R.string.topic_3_intensity)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "运动时长",
                    content = f.k(R.string.topic_3_time)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "运动中遇到的人",
                    content = f.k(R.string.topic_3_by)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "运动中遇到的事",
                    content = f.k(R.string.topic_3_thing)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "运动后的心情",
                    content = f.k(R.string.topic_3_heart)
                )
            )
        }

        // Group 3, added last to topicGroups.
        val exerciseGroup = TopicGroupInfo(
            groupId = "3",
            groupName = f.k(R.string.topic_3),
            sortNum = 3,
            contentList = exerciseList
        )

        // Eight items, numbered 0 to 7.
        val feelingList = ArrayList<TopicItemInfo>().apply {
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "一段美好的回忆",
                    content = f.k(R.string.topic_4_memory)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "想对某人说的话",
                    content = f.k(R.string.topic_4_say)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "他是怎样的人",
                    content = f.k(R.string.topic_4_he)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "她是怎样的人",
                    content = f.k(R.string.topic_4_she)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "幸福时光",
                    content = f.k(R.string.topic_4_best)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "对未来的看法",
                    content = f.k(R.string.topic_4_future)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "情感变化",
                    content = f.k(R.string.topic_4_mood)
                )
            )
            add(
                TopicItemInfo(
                    sortNum = size,
                    itemId = "对感情的思考",
                    content = f.k(R.string.topic_4_think)
                )
            )
        }

        // Group 4, placed fourth in topicGroups.
        val feelingGroup = TopicGroupInfo(
            groupId = "4",
            groupName = f.k(R.string.topic_4),
            sortNum = 4,
            contentList = feelingList
        )

        // Insertion order is study, work, default, feeling, exercise, which does not follow
        // sortNum. topicPage 0 therefore refers to the first entry here, the study group, whose
        // sortNum is 1. The same list goes to both the title adapter and the pager object, so tabs
        // and pages share this order.
        val topicGroups = ArrayList<TopicGroupInfo>().apply {
            add(studyGroup)
            add(workGroup)
            add(defaultGroup)
            add(feelingGroup)
            add(exerciseGroup)
        }

        // The navigator gets its adapter before it is attached to the indicator; onTopicsUpdated
        // later fetches this navigator back through the indicator.
        val magicIndicator = binder.container as MagicIndicator
        val commonNavigator =
            CommonNavigator(this)
        val topicTitleAdapter = TopicTitleAdapter(topicGroups, this)
        commonNavigator.setAdapter(topicTitleAdapter)
        magicIndicator.setNavigator(commonNavigator)

        // Page changes on the pager are reported to this callback, which receives both the
        // indicator and this activity.
        val topicPageChangeCallback = MagicIndicatorPageListener(magicIndicator, this)
        (binder.viewL as ViewPager2).registerOnPageChangeCallback(topicPageChangeCallback)

        // Posted to the pager instead of run in place, so it executes later on the main thread,
        // after onCreate has returned.
        val topicPagerAdapter = G_2(this, 29, topicGroups)
        (binder.viewL as ViewPager2).post(topicPagerAdapter)

        // 模板列表
        val templateRv = binder.viewP as RecyclerView
        // 1 is RecyclerView.VERTICAL.
        templateRv.linear(1)
        // Template rows (TemplateShowModel): bound and clicked through TemplateTopicCallback kind 1
        // (the card opens the editor with the template), reordered by dragging (DispatchingHandler 21).
        templateAdapter = templateRv.setup { DispatchingHandler(21, this@TemplateAndTopicActivity).invoke(this, it) }

        // 模板列表数据变化
        // liveData carries the time of a topic pick (TopicFragment / the topic toggles), not a list:
        // the card's style follows the picked topics (viewModel.items).
        viewModel.liveData.observe(this) { _ ->
            updateCardStyle()
        }

        (binder.viewD as MaterialCardView).setDebouncedClickListener(500L) {
            // Flips the panel, then repaints the labels and swaps the two panels exactly as
            // onCreate did at startup.
            selectedTemplate = !selectedTemplate

            updateTextColors(selectedTemplate = selectedTemplate)
            (binder.secondaryContainer as ConstraintLayout).visibility = if (selectedTemplate) View.VISIBLE else View.GONE
            (binder.viewM as ConstraintLayout).visibility = if (!selectedTemplate) View.VISIBLE else View.GONE
        }
        // The card's colours follow the topic picks (updateCardStyle), as TopicPickerActivity's Next
        // button does: it is the topic tab's done action (TemplateTopicCallback's last kind).
        (binder.viewD as MaterialCardView).setDebouncedClickListener(500L, TemplateTopicCallback(this, 6))

        // Bottom spacing is given as 100 dp and converted to pixels, and it is added only to the
        // selected-template list (viewQ).
        val edgeSpacingDecoration = BottomSpacingDecoration(100.dpToPx())
        (binder.viewQ as RecyclerView).addItemDecoration(edgeSpacingDecoration)

        // 已选模板列表
        val selectedTemplateRv = binder.viewQ as RecyclerView
        // Vertical, like the template list.
        selectedTemplateRv.linear(1)
        val selectedAdapter = selectedTemplateRv.setup {
            // TemplateInfo is the only type registered with this adapter, so its models must be
            // TemplateInfo rows.
            addType<TemplateInfo>(R.layout.template_item_selected_template_type_1)
        }

        // Templates with status 1, highest sort number first
        val templateDao = AppDatabase.getInstance(context).templateDao()
        // The second argument is the placeholder count, one for the single ?.
        val statement = RoomSQLiteQuery.acquire("select * from TemplateInfo WHERE status = ? ORDER BY sortNum DESC", 1)
        // Index 1 is the first ? (binding is 1-based), and the value 1 selects rows with status =
        // 1.
        statement.bindLong(1, 1)
        // The LiveData re-runs the query whenever the TemplateInfo table is invalidated, as long
        // as it has an active observer; false means the query does not run inside a transaction.
        val selectedTemplates = (templateDao.db as AppDatabase_Impl).invalidationTracker
            .createLiveData(arrayOf("TemplateInfo"), false, DaoQueryCallable(templateDao, statement, 4))
        // Each result replaces the models of both lists at once: the template list gets each row
        // wrapped in TemplateShowModel, and the selected list gets the rows themselves, so the two
        // always show the same rows.
        selectedTemplates.observe(this) { list ->
            templateAdapter?.models = (list as List<TemplateInfo>).map { TemplateShowModel(it) }
            selectedAdapter.models = list as List<TemplateInfo>
        }

        (binder.groupN as MaterialCardView).setDebouncedClickListener(500L) {
            // Closes the screen without touching the saved fields.
            finish()
        }

        // Unlike the card toggle, this always forces the template panel, so repeated taps leave it
        // unchanged.
        binder.textG.setDebouncedClickListener(500L) {
            selectedTemplate = true
            updateTextColors(selectedTemplate)
            (binder.secondaryContainer as ConstraintLayout).visibility = View.VISIBLE
            (binder.viewM as ConstraintLayout).visibility = View.GONE
        }

        // Always forces the topic panel.
        binder.textH.setDebouncedClickListener(500L) {
            selectedTemplate = false
            updateTextColors(selectedTemplate)
            (binder.secondaryContainer as ConstraintLayout).visibility = View.GONE
            (binder.viewM as ConstraintLayout).visibility = View.VISIBLE
        }

        // The back icon uses the same disabled colour as the inactive tab label.
        binder.imageC.setImageTint(
            (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors ?: defaultTheme()).getDisabledColor()
        )
        binder.imageC.setDebouncedClickListener(500L) {
            finish()
        }

        // Runs on the IO dispatcher inside scope, so it stays off the main thread and is cancelled
        // together with the scope in onDestroy.
        scope.launch(kotlinx.coroutines.Dispatchers.IO) {
            seedFirstOpenTemplate()
        }
    }

    /**
     * The keys must match the ones read in onCreate, or the values fall back to Bundle defaults on
     * restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("selected_template", selectedTemplate)
        outState.putInt("topic_page", topicPage)
        outState.putBoolean("template_changed", templateChanged)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cancels the coroutine before the activity finishes tearing down.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Called once the topic pager holds a page per group (G_2 kind 29): the title tabs are rebuilt
     * for the groups and the tab of the current page ([topicPage]) is marked.
     */
    fun onTopicsUpdated() {
        // Does nothing if the indicator has no navigator yet; onCreate sets the navigator before
        // it posts the pager object.
        val navigator = (binder.container as MagicIndicator).navigator ?: return
        navigator.notifyDataSetChanged()
        // Marks the tab of the saved or default page after the tabs have been rebuilt; called in
        // the opposite order, the mark would apply to the tabs being replaced.
        navigator.onPageSelected(topicPage)
    }

}
