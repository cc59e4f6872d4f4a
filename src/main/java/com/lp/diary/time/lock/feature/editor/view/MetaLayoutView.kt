/*
 * Shows the diary editor's metadata rows (mood, weather, tags, notebook, word count and location)
 * and a horizontal media strip, and keeps them in step with a bound DiaryEditorViewModel.
 * initBinding wires the row clicks and the media list. bindViewModel must then be called with an
 * activity: it stores the host, fills every row from the view model's current values and registers
 * LiveData observers that later refill single rows. Tag, mood, weather, notebook and location
 * updates go through bindFieldValue, which records in nonEmptyFields whether the field has values
 * and then reruns refreshStyles. refreshStyles orders, colours, sizes, shows and hides the rows
 * from the saved page style, the theme, locationEnabled and nonEmptyFields.
 */
package com.lp.diary.time.lock.feature.editor.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.measurement.TagController
import colors.ColorBlender
import com.lp.diary.time.lock.feature.editor.data.MediaType
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataFlowLayout
import com.lp.diary.time.lock.feature.editor.style.DiaryMetadataValueScrollView
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyle
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleConfiguration
import com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleSettings
import com.lp.diary.time.lock.feature.editor.style.MetadataFieldIcon
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection
import databinding.MetaLayoutViewBinding
import ui.decoration.SpacingItemDecoration
import helper.AppUtils
import app.notebook.ui.editorMediaSetup
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.media.list.MediaListItem
import app.tagtask.Id2NameShowData
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import recycler.RecyclerExt
import session.EditSessionHolder as EditorSession
import app.theme.transition.ThemeTransitionManager
import app.tag2.TagDataModel
import app.theme.ThemeColors
import app.theme.ThemeManager
import ui.base.BindingConstraintLayout
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.scaleModeFit
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible
import app.util5.AppUtils.Companion.setVisibleOrGone
import app.common2.ValueProvider
import app.ad.DiaryEditorViewModel

/**
 * mViewBinding is nullable, so methods here either return early or use safe calls when it is
 * absent.
 */
class MetaLayoutView : BindingConstraintLayout<MetaLayoutViewBinding> {
    /**
     * Activity used to open the field editors and to relaunch the notebook parse from refreshTags;
     * bindViewModel sets it.
     */
    var hostActivity: AppCompatActivity? = null
    var viewModel: DiaryEditorViewModel? = null
    var tagDataModel: TagDataModel? = null
    /**
     * Activity whose lifecycle already carries the page-style observer, so that repeated binds
     * with the same activity do not register the observer again.
     */
    var lastActivity: AppCompatActivity? = null
    var listener: TagController? = null
    /**
     * Cached page style and its layout, set by onLayoutStyleChanged; while it is null,
     * refreshStyles reads the settings directly.
     */
    var layoutStyles: Pair<DiaryPageStyle, DiaryPageStyleConfiguration>? = null
    /**
     * False makes the view read-only: row taps are ignored, and rows without values are hidden
     * except the word count.
     */
    var locationEnabled: Boolean = true
    /**
     * Copy of the last list passed to setImageList, without the leading edit-mode entry.
     */
    var imageItems: List<MediaListItem> = emptyList()
    /**
     * Job of the latest notebook parse; startTagParse cancels it before launching a new one.
     */
    var searchJob: Job? = null
    /**
     * Insertion-ordered set of fields whose last bindFieldValue call had at least one value;
     * refreshStyles uses it to keep those rows visible in read-only mode.
     */
    val nonEmptyFields: LinkedHashSet<DiaryMetadataField> = LinkedHashSet()
    /**
     * Word-count unit text, read once in initBinding and appended by updateWordCount.
     */
    var unitLabel: String? = null

    /** Whether the rows open their editors on tap; the same switch as locationEnabled. */
    var isEditable: Boolean
        get() = locationEnabled
        set(value) { locationEnabled = value }

    /** Shows the bound view model's tags, moods and weather again and re-reads the notebook. */
    fun refreshTags() {
        // Without a bound view model there is nothing to show, so the method returns without
        // touching the rows.
        val vm = viewModel ?: return
        setTagLabData(vm.saveResultLiveData.value ?: emptyList())
        setMoodData(vm.navigateBackLiveData.value ?: emptyList())
        setWeatherData(vm.toastMessageLiveData.value ?: emptyList())
        // The notebook parse needs the host's lifecycle scope, so it is skipped until
        // bindViewModel has stored an activity.
        hostActivity?.let { startTagParse(it) }
    }

    fun refreshLayout() = refreshStyles()

    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, null)

    override fun getViewBinding(): MetaLayoutViewBinding {
        // Inflated with attachToRoot false and then added by hand, so the binding is bound to that
        // inflated child rather than to this view.
        val view = LayoutInflater.from(context).inflate(2131558545, this, false)
        addView(view)
        return MetaLayoutViewBinding.bind(view)
    }

    override fun initBinding() {
        super.initBinding()
        unitLabel = AppUtils.getStringRes(this, 2131952477)
        val b = mViewBinding
        if (b != null) {
            // Horizontal padding is dpToPx(20): 30 stays 30 inside 0..64, minus 10 gives 20, and
            // the floor of 0 does not apply.
            b.metadataFlow.setPadding(
                dpToPx((30.coerceIn(0, 64) - 10).coerceAtLeast(0)),
                0,
                dpToPx((30.coerceIn(0, 64) - 10).coerceAtLeast(0)),
                0,
            )
            // Weather and mood taps are debounced to one per 500 ms and handed to
            // MetaLayoutClickHandler with the codes 2 and 3.
            b.weatherContainer.setDebouncedClickListener(500L, MetaLayoutClickHandler(this, 2))
            b.moodContainer.setDebouncedClickListener(500L, MetaLayoutClickHandler(this, 3))
            // Tag and location taps open their editors only while locationEnabled is true; the
            // location action text follows the same rule, with debouncing.
            b.tagsContainer.setOnClickListener { if (locationEnabled) openFieldEditor(DiaryMetadataField.TAGS) }
            b.locationContainer.setOnClickListener { if (locationEnabled) openFieldEditor(DiaryMetadataField.LOCATION) }
            b.tvLocationAction.setDebouncedClickListener(500L) { if (locationEnabled) openFieldEditor(DiaryMetadataField.LOCATION) }
        }
        // Outside an edit session this defaults to false, so the media list is set up for viewing;
        // bindViewModel uses true as its default instead.
        val isEditMode = EditorSession.current?.isEdit ?: false
        if (b != null) {
            // The media strip can show only when scaleModeFit is 0 and the session is not a
            // template edit; setImageList applies the same rule again.
            b.imageListHost.setVisibleOrGone(scaleModeFit == 0 && !(EditorSession.current?.isTemplateEdit ?: false))
            // Item spacing is the same 20 dp in both directions as the row padding above.
            b.rvImages.addItemDecoration(
                SpacingItemDecoration(
                    dpToPx((30.coerceIn(0, 64) - 10).coerceAtLeast(0)),
                    dpToPx((30.coerceIn(0, 64) - 10).coerceAtLeast(0)),
                )
            )
            // Orientation 0 is RecyclerView.HORIZONTAL, so media items run in a single row.
            b.rvImages.linear(0)
            b.rvImages.setup(editorMediaSetup(isEditMode, this))
        }
        // Starts from an empty list so that the strip's visibility is decided before any view
        // model is bound.
        setImageList(emptyList())
        // Unlike tags and location, the notebook tap is not gated on locationEnabled.
        b?.notebookContainer?.setDebouncedClickListener(500L) { openFieldEditor(DiaryMetadataField.NOTEBOOK) }
    }

    fun bindViewModel(activity: AppCompatActivity, model: TagDataModel, vm: DiaryEditorViewModel, listener: TagController?) {
        this.hostActivity = activity
        // Switching to a different view model clears the old location text before the new model is
        // stored; rebinding the same model keeps the text.
        if (viewModel !== vm) setLocationText(null)
        this@MetaLayoutView.viewModel = vm
        tagDataModel = model
        // Outside an edit session the rows default to editable here.
        locationEnabled = EditorSession.current?.isEdit ?: true
        // Rows are filled from the current values first, because the observers below only react to
        // later changes.
        setTagLabData(vm.saveResultLiveData.value ?: emptyList())
        setMoodData(vm.navigateBackLiveData.value ?: emptyList())
        setWeatherData(vm.toastMessageLiveData.value ?: emptyList())
        // The page-style version counter is observed only when the activity differs from the last
        // one bound.
        if (lastActivity !== activity) {
            this.lastActivity = activity
            DiaryPageStyleSettings.versionCounter.observe(activity) { onLayoutStyleChanged() }
        }
        // The identity check drops updates from a view model that has since been replaced by
        // another bind.
        vm.pathLiveData.observe(activity) { if (viewModel === vm) setImageList(vm.attachedFiles) }
        // Resets the notebook row to its empty text with no values.
        bindFieldValue(DiaryMetadataField.NOTEBOOK, emptyList(), 2131952295, mViewBinding?.tvNotebook)
        startTagParse(activity)
        // The loading and dialog callbacks read this.listener when they fire, so they see the
        // value stored here.
        this.listener = listener
        // Any change to the location result, the loading flag or the address status rebuilds the
        // whole location row through updateLocation.
        vm.scopedLauncher.locationResult.observe(activity) { updateLocation() }
        vm.scopedLauncher.isLoading.observe(activity) { updateLocation() }
        vm.scopedLauncher.addressStatus.observe(activity) { updateLocation() }
        // Tag, weather and mood changes go through the companion callbacks, and each of these
        // refills only its own row.
        vm.saveResultLiveData.observe(activity) { tags -> onTagsChanged(this, vm, tags) }
        vm.toastMessageLiveData.observe(activity) { weathers -> onWeatherChanged(this, vm, weathers) }
        vm.navigateBackLiveData.observe(activity) { moods -> onMoodChanged(this, vm, moods) }
        vm.loadingLiveData.observe(activity) { mode -> AppUtils.notifyItemChecked(this.listener, mode, vm) }
        vm.showDialogLiveData.observe(activity) { source -> AppUtils.wrapStringIfNeeded(this.listener, source, vm) }
    }

    fun startTagParse(host: AppCompatActivity) {
        // Requests cancellation of any earlier parse before starting another one.
        searchJob?.cancel(null as kotlinx.coroutines.CancellationException?)
        // A missing notebook value is parsed as an empty string, and duplicate ids collapse in the
        // set.
        val ids = ValueProvider.parseTagIds(tagDataModel?.noteBook ?: "", false, null).toSet()
        // Runs in the host's lifecycleScope, so the job is also cancelled when that lifecycle is
        // destroyed.
        searchJob = host.lifecycleScope.launch { NotebookFilterCoroutine(this@MetaLayoutView, ids).invoke(this) }
    }

    private fun setTagLabData(vm: List<Id2NameShowData>) {
        // Tag names get a leading #: the names a and b show as "#a  #b" once bindFieldValue joins
        // them.
        val names = vm.map { "#${it.name}" }
        bindFieldValue(DiaryMetadataField.TAGS, names, 2131952305, mViewBinding?.tvTags)
    }

    private fun setWeatherData(vm: List<Id2NameShowData>) {
        val names = vm.map { it.name }
        bindFieldValue(DiaryMetadataField.WEATHER, names, 2131952454, mViewBinding?.tvWeather)
    }

    private fun setMoodData(vm: List<Id2NameShowData>) {
        val names = vm.map { it.name }
        bindFieldValue(DiaryMetadataField.MOOD, names, 2131952451, mViewBinding?.tvMood)
    }

    fun updateWordCount(count: Int) {
        // With a count of 120 this shows "120 " followed by the unit; a null unit leaves a
        // trailing space.
        mViewBinding?.tvWords?.text = "$count ${unitLabel ?: ""}"
    }

    fun updateLocation() {
        val launcher = viewModel?.scopedLauncher ?: return
        val selection = launcher.locationResult.value as LocationSelection?
        val isLoading = launcher.isLoading.value == true

        // 正在获取位置时不视为未匹配
        val isUnmatched = !isLoading && locationEnabled && selection?.position?.hasValidCoordinates == true && selection?.displayName == null
        // Loading wins over unmatched, and a selection with a name shows that name; with no
        // selection the text is null, which setLocationText turns into the empty-row text.
        val text = when {
            isLoading -> getContext().getString(2131952770)
            isUnmatched -> getContext().getString(2131952779)
            selection != null -> selection.displayName ?: getContext().getString(2131952814)
            else -> null
        }

        // setLocationText hides the hint container, so the visibility below must be set after this
        // call or the hint would never show.
        setLocationText(text)
        mViewBinding?.locationHintContainer?.visibility = if (isUnmatched) View.VISIBLE else View.GONE

        // The hint text depends only on whether the provider reports address lookup as
        // UNSUPPORTED.
        mViewBinding?.tvLocationHint?.setText(
            if (launcher.addressStatus.value == DeviceLocationProvider.AddressStatus.UNSUPPORTED) 2131952746 else 2131952743
        )
        // Relayouts the flow because the location text and the hint may have changed height.
        mViewBinding?.metadataFlow?.requestLayout()
    }

    // 根据配置展示所有元数据项，并适配紧凑/展开布局样式。
    fun refreshStyles() {
        val b = mViewBinding ?: return
        // Uses the cached pair from onLayoutStyleChanged when it is present and otherwise reads
        // the current settings.
        val style = layoutStyles?.first ?: DiaryPageStyleSettings.readPageStyle()
        val config = layoutStyles?.second ?: DiaryPageStyleSettings.loadLayout(style)

        // Each map must hold every field in config.order, because getValue throws for a missing
        // key.
        val fieldContainers =
            mapOf(
                DiaryMetadataField.MOOD to b.moodContainer,
                DiaryMetadataField.WEATHER to b.weatherContainer,
                DiaryMetadataField.TAGS to b.tagsContainer,
                DiaryMetadataField.NOTEBOOK to b.notebookContainer,
                DiaryMetadataField.WORDS to b.wordsContainer,
                DiaryMetadataField.LOCATION to b.locationContainer,
            )
        val valueContainers =
            mapOf(
                DiaryMetadataField.MOOD to b.tvMood,
                DiaryMetadataField.WEATHER to b.tvWeather,
                DiaryMetadataField.TAGS to b.tvTags,
                DiaryMetadataField.NOTEBOOK to b.tvNotebook,
                DiaryMetadataField.WORDS to b.tvWords,
                DiaryMetadataField.LOCATION to b.tvLocation,
            )
        val theme = (ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()
        // A dark theme uses grey rgb(166,166,170) and a light theme rgb(117,117,117) for the
        // icons, the values and the hint.
        val color = if (theme.isDarkMode) Color.rgb(166, 166, 170) else Color.rgb(117, 117, 117)

        val icons =
            mapOf(
                DiaryMetadataField.MOOD to b.ivMood,
                DiaryMetadataField.WEATHER to b.ivWeather,
                DiaryMetadataField.TAGS to b.ivTags,
                DiaryMetadataField.NOTEBOOK to b.ivNotebook,
                DiaryMetadataField.WORDS to b.ivWords,
                DiaryMetadataField.LOCATION to b.ivLocation,
            )

        icons.forEach { (field, icon) ->
            val existing = icon.drawable as? MetadataFieldIcon
            // Replaces an icon only when its field or colour differs, so repeated refreshes keep
            // the existing drawable.
            if (existing == null || existing.field != field || existing.color != color) {
                // Clearing the tint stops the view from recolouring the drawable's own colour.
                icon.imageTintList = null
                icon.setImageDrawable(MetadataFieldIcon(getResources(), field, color))
            }
        }
        valueContainers.values.forEach { it.setTextColor(color) }
        b.tvLocationHint.setTextColor(color)

        // Prefers the darkness of the view model's background panel; without a view model or panel
        // it falls back to the theme, and an exception there counts as light.
        val text = viewModel?.backgroundPanel?.isDark ?: try {
            ((ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).isDarkMode
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val labelBase = ((ThemeTransitionManager.currentTheme() as? ThemeColors) ?: ThemeManager.defaultTheme()).baseColor
        // Dark backgrounds blend the theme base colour with white at 0.25, and light backgrounds
        // blend it with black at 0.55.
        val textColorInt =
            ColorBlender.blend(labelBase, if (text) 0.25f else 0.55f, if (text) Color.WHITE else Color.BLACK)
        b.tvLocationAction.setTextColor(textColorInt)
        b.tvLocationAction.setMaxWidth(dpToPx(100))

        val compact = style == DiaryPageStyle.COMPACT
        (b.metadataFlow as DiaryMetadataFlowLayout).compact = compact

        // 按照配置顺序摆放字段行
        config.order.forEachIndexed { index, field ->
            val container = fieldContainers.getValue(field)
            // Moves a row only when it sits at the wrong index; because indices are handled in
            // order, the rows before index are already in place.
            if (b.metadataFlow.indexOfChild(container) != index) {
                b.metadataFlow.removeView(container)
                b.metadataFlow.addView(container, index)
            }

            // Rows are 44 dp tall in compact style and 40 dp otherwise.
            container.setMinimumHeight(dpToPx(if (style == DiaryPageStyle.COMPACT) 44 else 40))
            if (field == DiaryMetadataField.LOCATION) {
                // The location hint is indented by the value margin plus 18 dp, which gives 26 dp
                // in compact style and 38 dp otherwise.
                b.locationValueRow.minimumHeight = container.minimumHeight
                (b.locationHintContainer.layoutParams as LinearLayout.LayoutParams).apply {
                    marginStart = dpToPx((if (compact) 8 else 20) + 18)
                }
            }

            val valueContainer = valueContainers.getValue(field)
            (valueContainer.parent as DiaryMetadataValueScrollView).apply {
                // The location value never uses the compact scroll mode, even in compact style.
                this.compact = compact && field != DiaryMetadataField.LOCATION
                // Non-compact values stay on one line, while compact values may wrap.
                valueContainer.setSingleLine(!this.compact)
                valueContainer.minimumHeight = container.minimumHeight
                // Tapping the value forwards to the row, so it opens the same editor as the row
                // itself.
                valueContainer.setOnClickListener { container.performClick() }
                (layoutParams as LinearLayout.LayoutParams).apply { marginStart = dpToPx(if (compact) 8 else 20) }
                requestLayout()
            }

            // A row shows only if the config does not hide it, mood is not already shown at the
            // top, and the view is editable or the row is words or has values; for example, a
            // read-only view with no tags hides the tag row.
            container.setVisibleOrGone(
                field !in config.hidden &&
                    (field != DiaryMetadataField.MOOD || !config.isMoodAtTopShown()) &&
                    (locationEnabled || field == DiaryMetadataField.WORDS || field in nonEmptyFields)
            )
        }

        // 当所有字段都不可见时，去掉外边距与顶部内边距
        val hasVisibleField = fieldContainers.values.any { it.visibility != View.GONE }
        (b.metadataFlow.layoutParams as ConstraintLayout.LayoutParams).apply { bottomMargin = if (hasVisibleField) dpToPx(20) else 0 }
        // With at least one row visible, the flow gets a 20 dp bottom margin and the root a 10 dp
        // top padding.
        b.root.setPadding(0, if (hasVisibleField) dpToPx(10) else 0, 0, 0)

        b.metadataFlow.requestLayout()
    }

    fun openFieldEditor(field: DiaryMetadataField) {
        // Does nothing until bindViewModel has supplied both the activity and the view model.
        AppUtils.showAttributePicker(hostActivity ?: return, viewModel ?: return, field)
    }

    fun bindFieldValue(
        field: DiaryMetadataField,
        values: List<String>,
        emptyText: Int,
        valueView: TextView?,
    ) {
        // Records whether the field has values before refreshStyles reads nonEmptyFields.
        if (values.isEmpty()) nonEmptyFields.remove(field) else nonEmptyFields.add(field)
        // Values are joined with two spaces, and an empty list shows the string resource emptyText
        // instead.
        val label = values.joinToString("  ").ifEmpty { AppUtils.getStringRes(this, emptyText) }
        // Resets the scroll only when the shown text changes, so binding equal text keeps the
        // scroll position.
        if (valueView?.text?.toString() != label) {
            (valueView?.parent as? DiaryMetadataValueScrollView)?.scrollTo(0, 0)
        }
        valueView?.text = label
        // Each call reruns the whole style pass, since row visibility in read-only mode depends on
        // nonEmptyFields.
        refreshStyles()
    }

    fun setLocationText(text: String?) {
        mViewBinding?.locationHintContainer?.visibility = View.GONE
        // Trims each line, drops blank lines and joins the rest with spaces: " a \n\n b " becomes
        // "a b", and null gives an empty label.
        val label = text.orEmpty().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
        // An empty label becomes an empty list, so the row shows the empty text, with a different
        // resource when the view is read-only.
        bindFieldValue(
            DiaryMetadataField.LOCATION,
            listOfNotNull(label.takeIf { it.isNotEmpty() }),
            if (locationEnabled) 2131952763 else 2131952289,
            mViewBinding?.tvLocation,
        )
    }

    fun setImageList(vm: List<MediaListItem>) {
        // Keeps a copy of the caller's list; the adapter below may receive an extra leading entry.
        imageItems = vm.toList()
        val list = ArrayList<MediaListItem>()
        val isEditMode = EditorSession.current?.isEdit ?: false

        if (isEditMode) {
            // Edit mode puts one MediaType.NONE item ahead of the files, so the adapter list is
            // never empty there.
            list.add(MediaListItem(MediaType.NONE, "", "", "", true, 32))
            list.addAll(vm)
        } else {
            vm.forEach {
                // Outside edit mode, itemOrientationDrag is set to 0 on each passed item object
                // itself.
                it.itemOrientationDrag = 0
                list.add(it)
            }
        }

        mViewBinding?.let { binding ->
            RecyclerExt.adapterOf(binding.rvImages).models = list
        }

        if (scaleModeFit == 0 && !(EditorSession.current?.isTemplateEdit ?: false)) {
            // The strip is hidden only when not editing and there are no files; in edit mode the
            // leading item keeps it visible.
            if (list.isEmpty() && !isEditMode) {
                mViewBinding?.let {
                    it.imageListHost.setGone()
                }
            } else {
                mViewBinding?.let {
                    it.imageListHost.setVisible()
                }
            }
        } else {
            mViewBinding?.let {
                it.imageListHost.setGone()
            }
        }
    }

    /** The view model finished loading its diary (true): shows its tags, moods, weather and place. */
    private fun AppUtils.notifyItemChecked(listener: TagController?, loaded: Boolean?, vm: DiaryEditorViewModel) {
        // Acts only on a loaded value of exactly true from the currently bound view model.
        if (loaded != true || viewModel !== vm) return
        refreshTags()
        updateLocation()
    }

    /** The view model's attached media changed (added, removed or reordered): lists them again. */
    private fun AppUtils.wrapStringIfNeeded(listener: TagController?, source: Any?, vm: DiaryEditorViewModel) {
        if (viewModel === vm) setImageList(vm.attachedFiles)
    }

    /**
     * Opens the editor of [field]: the place panel for the location, the notebook selector for
     * the notebook, and the attribute sheet (StylePanel) for mood, weather and tags, whose choice
     * lands in the view model's tag data and so in this row.
     */
    private fun AppUtils.showAttributePicker(activity: AppCompatActivity, vm: DiaryEditorViewModel, field: DiaryMetadataField) {
        // WORDS and any other field fall to the else branch and open nothing.
        when (field) {
            DiaryMetadataField.LOCATION -> com.lp.diary.time.lock.feature.editor.style.LocationPickerPanel(activity, vm, true).dialog.show()
            DiaryMetadataField.NOTEBOOK -> MetaLayoutClickHandler(this@MetaLayoutView, 5).invoke(null)
            DiaryMetadataField.MOOD, DiaryMetadataField.WEATHER, DiaryMetadataField.TAGS ->
                com.lp.diary.time.lock.feature.editor.style.StylePanel(activity, vm, field).dialog.show()
            else -> Unit
        }
    }

    private fun onLayoutStyleChanged() {
        // Caches the newly saved style with its layout so that later refreshStyles calls use this
        // pair.
        layoutStyles = DiaryPageStyleSettings.readPageStyle().let { it to DiaryPageStyleSettings.loadLayout(it) }
        refreshStyles()
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Each callback ignores lists from a view model the view no longer holds; a null list
         * throws at the !! operator.
         */
        @JvmStatic
        fun onWeatherChanged(
            view: MetaLayoutView,
            viewModel: DiaryEditorViewModel,
            list: List<Id2NameShowData>?,
        ) { if (view.viewModel === viewModel) view.setWeatherData(list!!) }

        @JvmStatic
        fun onTagsChanged(view: MetaLayoutView, viewModel: DiaryEditorViewModel, list: List<Id2NameShowData>?) {
            if (view.viewModel === viewModel) view.setTagLabData(list!!)
        }

        @JvmStatic
        fun onMoodChanged(view: MetaLayoutView, viewModel: DiaryEditorViewModel, list: List<Id2NameShowData>?) {
            if (view.viewModel === viewModel) view.setMoodData(list!!)
        }
    }
}
