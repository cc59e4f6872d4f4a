/*
 * Runs a multi-screen location picker inside a DiaryAttributeDialog. Every screen is drawn by
 * renderContent from the panel's mutable fields, so any change of state ends in a re-render.
 * changeMode pushes a PanelState snapshot onto stateStack before it switches screens, and goBack
 * pops that snapshot and restores it. Location and permission requests go through
 * DeviceLocationProvider, and each request carries a requestId. Loading, saving and deleting run
 * as coroutines in the activity's lifecycleScope. Before any of those coroutines starts,
 * dialog.markDismissing is set so that repeated taps are ignored.
 */
package com.lp.diary.time.lock.feature.editor.style

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.DispatchingHandler
import app.callbacks.EntryClickListener
import app.ui.click.ClickDispatcher
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.feature.location.DeviceLocationProvider
import com.lp.diary.time.lock.feature.location.LocationSelection
import com.lp.diary.time.lock.feature.location.LocationSnapshot
import com.lp.diary.time.lock.feature.location.NamedPlace
import com.lp.diary.time.lock.feature.location.UsedPlace
import com.lp.diary.time.lock.feature.location.resolveSnapshotAddress
import app.common.util.ColorResolver
import app.callbacks2.MultiKeyComparator
import app.util5.AppUtils
import app.dialog.DismissHandler
import app.dispatch5.MultiTypeHandler
import app.diary.util2.DiaryUtils
import app.dialog2.TieBreakComparator
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.notebook.ui.ButtonAccessibilityDelegate
import app.notebook.ui.EditorActionListener
import com.lp.diary.time.lock.feature.toolbar.ToolbarLifecycleObserver
import app.common2.PrefsStore
import app.sticker.CursorColumns
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.toast.ToastHelper
import app.theme.transition.ThemeTransitionManager
import app.ad.DiaryEditorViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * All picker state lives here as mutable fields, and the dialog's views are rebuilt from those
 * fields. Listener objects such as StyleEditorAction, ClickDispatcher and the
 * StyleSettingsObserver instances receive this panel plus a kind number. Kotlin runs the property
 * initializers and init blocks below in source order. That is why dialog must be built before
 * colors reads it, and why the three observers must exist before the last init block registers
 * them.
 */
class LocationPickerPanel(
    @JvmField
    val activity: AppCompatActivity,
    @JvmField
    val locationViewModel: DiaryEditorViewModel,
    var embedded: Boolean
) {
    /**
     * This is the place whose MORE or DELETE screen is open. Neither screen renders anything
     * without it, and updateButtons enables the DELETE button only while it is set.
     */
    @JvmField
    var selectedPlace: NamedPlace? = null
    /**
     * This count is passed into the DELETE screen's scope text as its format argument.
     */
    var deleteCount = 0
    /**
     * This is the footer button of the current screen. renderContent clears it before rebuilding,
     * so on screens that never call addPrimaryButton it stays null and the button updates do
     * nothing.
     */
    var primaryButton: Button? = null
    /**
     * This flag chooses which of two labels the raw-candidates action row on the CURRENT screen
     * shows.
     */
    var useRawLabel = false
    /**
     * loading and failed describe the saved-places load that startLoading begins. The HISTORY
     * screen shows its search field and list only when both are false and places is not empty.
     */
    var loading = false
    var failed = false
    /**
     * This is true while requestLocation waits for a result. During that time CURRENT shows a
     * spinner and updateButtons keeps the primary button disabled.
     */
    var locating = false
    /**
     * This is true while startLocating waits on the permission-only flow. During that time the
     * PERMISSION screen shows a spinner instead of its explanation and allow button.
     */
    var requestingPermission = false
    @JvmField
    var failure: DeviceLocationProvider.Failure? = null
    /** Set when the picker sent the user to the system settings (location or app permissions). */
    @JvmField
    var pending = false
    /**
     * This is the provider from the latest request. It is kept so cancelLocating can cancel it and
     * showFailure can read its resultDelivered flag.
     */
    var locationProvider: DeviceLocationProvider? = null
    /**
     * cancelLocating increments this counter, and each request reads it right afterwards. A
     * handler therefore carries the id of the request that created it, and any later request gets
     * a different id.
     */
    var requestId = 0
    /**
     * This is the coroutine of the current saved-places load. startLoading cancels it before
     * launching another, so two loads never run at once from here.
     */
    var loadJob: Job? = null
    var saving = false
    /**
     * searchInput and clearSearchLayout point at the HISTORY search field and its clear button.
     * renderContent nulls both before rebuilding, so neither can refer to a view that was removed.
     */
    var searchInput: EditText? = null
    var clearSearchLayout: FrameLayout? = null
    @JvmField
    var currentLocation: LocationSelection? = null
    /**
     * Within this file, only removeDeletedPlaces touches this field. It sets it to null when its
     * place is deleted.
     */
    var editingLocation: LocationSelection? = null
    /**
     * On MANUAL, this is true when an existing location is being edited rather than an address
     * typed from scratch. It changes the title, the hint line and the input hint. It also makes
     * updateRenameForm and resolveSnapshot use currentLocation.
     */
    var manualMode = false
    @JvmField
    var nameEdited = false
    /**
     * This is true when requestLocation resolves an existing snapshot instead of asking for a new
     * fix. showLoading picks its message from it.
     */
    var fastLocation = false
    /**
     * Until this is true, renderContent shows only a loading or retry view for every screen.
     * During that time updateButtons and onPrimaryClick both treat the primary button as unusable.
     */
    var loaded = false
    @JvmField
    var renameTarget: LocationSelection? = null
    /**
     * This is the snapshot showChoices received. The CHOICES rows measure their distances from it.
     */
    var lastSnapshot: LocationSnapshot? = null

    @JvmField
    val dialog: DiaryAttributeDialog

    init {
        val title = activity.getString(2131952826)
        // Dark mode is taken from the view model's background panel when one exists. Otherwise it
        // comes from the current transition theme, or from the theme manager when that theme is
        // not a ThemeColors. Any exception along the way is printed, and light mode is used.
        val isDark = locationViewModel.backgroundPanel?.isDark ?: try {
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            ((currentTheme as? ThemeColors) ?: ThemeManager.getCurrentTheme()).isDarkMode()
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
        // The dialog starts with the HOME title. renderContent replaces the title for every
        // screen.
        dialog = DiaryAttributeDialog(activity, title, isDark, 18, 16)
    }

    /**
     * This is read from dialog, so it must stay below the init block that builds the dialog.
     */
    val colors: StyleColors = dialog.colors
    /**
     * This is the screen being shown. Change it through changeMode so the previous state is pushed
     * and goBack can return to it.
     */
    var mode = DiaryScreen.HOME
    /**
     * Each changeMode call adds one PanelState here, and goBack removes the last one. When the
     * stack is empty, goBack dismisses the dialog instead.
     */
    val stateStack = ArrayList<PanelState>()
    @JvmField
    var nameInput = ""
    var addressInput = ""
    /**
     * UNSUPPORTED switches the CURRENT screen's address card to its failure title and text, and
     * hides the retry-address row there.
     */
    var addressStatus = DeviceLocationProvider.AddressStatus.AVAILABLE
    var searchQuery = ""
    @set:JvmName("setAutoLocationValue")
    var autoLocation: Boolean

    init {
        ColorResolver.getInstance()
        // If the preference is on but location permission is no longer granted, it is stored as
        // off and the permission-expired flag is set. The switch therefore never starts in the on
        // position without permission.
        var enabled = PrefsStore.getBoolean("auto_diary_location", false)
        if (enabled && !DeviceLocationProvider.hasLocationPermission(activity)) {
            // Permission was revoked: switch the setting off and remember why
            ColorResolver.getInstance()
            PrefsStore.putBoolean("auto_diary_location", false)
            ColorResolver.getInstance()
            PrefsStore.putBoolean("auto_diary_location_permission_expired", true)
            enabled = false
        }
        autoLocation = enabled
    }

    /**
     * places drives the history list, history search and text matches. allPlaces is the list that
     * updateRenameForm sorts when it looks for name matches. placeStats maps a placeUuid to its
     * usage record, which supplies counts and last-used dates.
     */
    var places: List<NamedPlace> = emptyList()
    var allPlaces: List<NamedPlace> = emptyList()
    var placeStats: Map<String, UsedPlace> = emptyMap()
    /**
     * changeMode resets this to 20 every time HISTORY opens.
     */
    var historyLimit = 20
    @JvmField
    var renameDraft = ""
    var matchedPlaces: List<NamedPlace> = emptyList()
    /**
     * candidates are the rows on the CURRENT screen. rawCandidates only decides whether that
     * screen's raw-candidates action row appears and what its label says.
     */
    var rawCandidates: List<LocationSelection> = emptyList()
    var candidates: List<LocationSelection> = emptyList()
    /**
     * refreshHistory rebuilds this list of places matching searchQuery. historyAdapter is handed
     * this panel and draws the HISTORY list from it.
     */
    var filteredHistory: List<NamedPlace> = emptyList()
    val historyAdapter: PlaceListAdapter = PlaceListAdapter(this)
    /**
     * There are three observers, with kinds 0, 1 and 2. The next init block registers them on
     * permissionGranted, isAddressLoading and locationResult.
     */
    val locationObserver: StyleSettingsObserver = StyleSettingsObserver(this, 0)
    val statusObserver: StyleSettingsObserver = StyleSettingsObserver(this, 1)
    val errorObserver: StyleSettingsObserver = StyleSettingsObserver(this, 2)
    val lifecycleObserver: ToolbarLifecycleObserver = ToolbarLifecycleObserver(1, this)

    init {
        // The back and close actions and the dismiss listener are wired to this panel. The
        // observers are tied to the activity as LifecycleOwner, so LiveData changes reach the
        // panel only while the activity is at least started.
        dialog.backAction = StyleEditorAction(this, 13)
        dialog.closeAction = StyleEditorAction(this, 14)
        dialog.setOnDismissListener(DismissHandler(7, this))
        activity.lifecycle.addObserver(lifecycleObserver)
        locationViewModel.scopedLauncher.permissionGranted.observe(activity, locationObserver)
        val locationState = locationViewModel.scopedLauncher
        locationState.isAddressLoading.observe(activity, statusObserver)
        locationState.locationResult.observe(activity, errorObserver)
    }

    /**
     * This returns a line that tells the place apart from others with the same normalized name, or
     * null when nothing needs telling apart. A line is produced when forceDetail is set, when two
     * or more places in list share the name, or when a non-blank HISTORY query is missing from the
     * name. The place's address is used if no other same-name place shares it. Otherwise the
     * last-used date is used, and failing that the address or a fallback string. Example: two
     * places named Cafe with different addresses each show their own address.
     */
    fun buildSubtitle(place: NamedPlace, list: List<NamedPlace>, forceDetail: Boolean): String? {
        val sameName = ArrayList<NamedPlace>()
        // sameName includes the place itself whenever it is in list, so a unique name gives a size
        // of 1. That size, below 2, returns null unless another reason applies.
        for (item in list) {
            if (app.common.AppUtils.normalizeKey(item.displayName) == app.common.AppUtils.normalizeKey(place.displayName)) {
                sameName.add(item)
            }
        }
        // This mismatch means the HISTORY search matched the place through something other than
        // its name. A subtitle is then shown so the match can be seen.
        val queryMismatch = if (mode == DiaryScreen.HISTORY && !searchQuery.isBlank()) {
            !app.common.AppUtils.normalizeKey(place.displayName).contains(app.common.AppUtils.normalizeKey(searchQuery), false)
        } else {
            false
        }
        if (!forceDetail && sameName.size < 2 && !queryMismatch) {
            return null
        }
        var address = place.position.formattedAddress
        // A blank address is treated like a missing one. It is then skipped both in the uniqueness
        // test and in the final fallback.
        if (address == null || address.isBlank()) {
            address = null
        }
        if (address != null) {
            // The count is taken only within sameName. If two same-name places share this address
            // the count is 2, and the address no longer separates them. Example: two Cafe entries
            // at one address fall through to their last-used dates.
            val count = sameName.count { it.position.formattedAddress == address }
            if (count == 1) {
                return address
            }
        }
        val stats = placeStats[place.placeUuid]
        var lastUsed: String? = null
        if (stats != null) {
            // latestDiaryTime is formatted as year.month.day using Locale.ROOT, so the output does
            // not change with the device locale.
            lastUsed = SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).format(Date(stats.latestDiaryTime))
        }
        if (lastUsed != null) {
            return activity.getString(2131952760, lastUsed)
        }
        // This is reached only when no last-used stats exist. The address is returned even when it
        // is not unique, and the fixed string is used only when there is no address.
        return address ?: activity.getString(2131952821)
    }

    /**
     * This builds one place row. The inner row is clickable, tagged with the place uuid, and holds
     * an icon, the name, an optional subtitle, an optional usage count and a trailing icon. When
     * showUsage is set, a separate 44dp more button sits beside it. The subtitle joins up to three
     * parts with a middle dot: a recommended label when recommended is set and a distance exists,
     * then the distance from snapshot, then buildSubtitle's text.
     */
    fun buildPlaceRow(
        place: NamedPlace, showUsage: Boolean, list: List<NamedPlace> = places,
        forceDetail: Boolean = false, snapshot: LocationSnapshot? = null, recommended: Boolean = false,
        onClick: () -> Unit
    ): LinearLayout {
        val layout = LinearLayout(currentContext())
        layout.setGravity(Gravity.CENTER_VERTICAL)
        val layout1 = LinearLayout(currentContext())
        layout1.setTag("locationPlace." + place.placeUuid)
        layout1.setGravity(Gravity.CENTER_VERTICAL)
        layout1.setMinimumHeight(AppUtils.dpToPx(56))
        layout1.setPadding(
            AppUtils.dpToPx(4), AppUtils.dpToPx(9),
            AppUtils.dpToPx(4), AppUtils.dpToPx(9)
        )
        layout1.setFocusable(true)
        layout1.setEnabled(true)
        setTouchFeedback(layout1)
        val imageView = createIcon(2131231192)
        val layoutParams1 =
            LinearLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18))
        layoutParams1.setMarginEnd(AppUtils.dpToPx(10))
        layout1.addView(imageView, layoutParams1)
        val layout2 = LinearLayout(currentContext())
        layout2.setOrientation(1)
        layout2.addView(createText(place.displayName, 14.0f, false))
        val distance = buildDistance(snapshot, place.position)
        // listOfNotNull drops the missing parts. For example, no snapshot and a unique name give
        // an empty string, and then no subtitle line is added at all.
        val joined = listOfNotNull(
            if (recommended && distance != null) activity.getString(2131952813) else null,
            distance,
            buildSubtitle(place, list, forceDetail)
        ).joinToString(" \u00b7 ")
        val subtitle = if (joined.length > 0) joined else null
        val placeId = place.placeUuid
        if (subtitle != null) {
            val textView = createText(subtitle, 11.0f, true)
            // The recommended tag is placed only when the recommended label was actually included
            // in the joined text.
            if (recommended && distance != null) {
                textView.setTag("locationRecommended.$placeId")
            }
            val layoutParams2 = LinearLayout.LayoutParams(-1, -2)
            layoutParams2.topMargin = AppUtils.dpToPx(3)
            layout2.addView(textView, layoutParams2)
        }
        layout1.addView(layout2, LinearLayout.LayoutParams(0, -2, 1.0f))
        if (showUsage) {
            val stats = placeStats[placeId]
            // The usage count is 0 when placeStats has no entry for the place.
            val usage = activity.getString(2131952827, stats?.usageCount ?: 0)
            val textView = createText(usage, 11.0f, true)
            val layoutParams3 = LinearLayout.LayoutParams(-2, -2)
            layoutParams3.setMarginStart(AppUtils.dpToPx(8))
            layout1.addView(textView, layoutParams3)
        }
        // selected is true when the row's place is the current location. With showUsage, the
        // trailing icon is a different one and stays INVISIBLE, still holding its space, unless
        // the row is selected. Without showUsage, the trailing icon is always visible.
        val selected = currentLocation?.placeUuid == placeId
        val imageView1 = createIcon(if (showUsage) 2131231186 else 2131231185)
        if (showUsage && !selected) {
            imageView1.setVisibility(View.INVISIBLE)
        }
        val layoutParams4 = LinearLayout.LayoutParams(AppUtils.dpToPx(14), AppUtils.dpToPx(14))
        layoutParams4.setMarginStart(AppUtils.dpToPx(8))
        layout1.addView(imageView1, layoutParams4)
        val name = place.displayName
        val usageDescription = if (showUsage) {
            val stats = placeStats[placeId]
            activity.getString(2131952827, stats?.usageCount ?: 0)
        } else {
            null
        }
        // Name, subtitle and usage are announced as one comma-separated description. The icons are
        // excluded from accessibility by createIcon, so this text is all a screen reader hears.
        layout1.setContentDescription(listOfNotNull(name, subtitle, usageDescription).joinToString(", "))
        layout1.setSelected(selected)
        layout1.setOnClickListener(ActionClickListener(this, onClick, 1))
        layout.addView(layout1, LinearLayout.LayoutParams(0, -2, 1.0f))
        if (showUsage) {
            val moreLabel = activity.getString(2131952771, place.displayName)
            // The more button gets the place through NamedPlaceAction kind 1, and its tag carries
            // the place uuid.
            val layout3 = createIconButton(2131231193, moreLabel, "locationMore.$placeId", NamedPlaceAction(this, place, 1))
            layout.addView(layout3, LinearLayout.LayoutParams(
                AppUtils.dpToPx(44), AppUtils.dpToPx(44)
            ))
        }
        return layout
    }

    fun setTouchFeedback(view: View) {
        // TouchFadeListener kind 1 gives touch feedback on rows and buttons. The auto-location
        // switch uses kind 0 instead.
        view.setOnTouchListener(TouchFadeListener(this, 1))
    }

    /**
     * The preference is re-read with the same permission check the constructor uses, and the value
     * is then forced off whenever permission is missing. Only a change from on to off resets the
     * view model's scopedLauncher. Staying off, or turning on, does nothing more.
     */
    fun refreshAutoLocation() {
        val previous = autoLocation
        ColorResolver.getInstance()
        var enabled = PrefsStore.getBoolean("auto_diary_location", false)
        if (enabled && !DeviceLocationProvider.hasLocationPermission(activity)) {
            ColorResolver.getInstance()
            PrefsStore.putBoolean("auto_diary_location", false)
            ColorResolver.getInstance()
            PrefsStore.putBoolean("auto_diary_location_permission_expired", true)
            enabled = false
        }
        autoLocation = enabled
        if (!DeviceLocationProvider.hasLocationPermission(activity)) {
            autoLocation = false
        }
        if (previous && !autoLocation) {
            locationViewModel.scopedLauncher.reset()
        }
    }

    /**
     * Every view of the dialog is rebuilt from the panel's fields, and every change of state ends
     * here. Views therefore keep nothing that these fields do not restore. The last step is
     * updateButtons, which sets the new primary button's enabled state and alpha.
     */
    fun renderContent() {
        // This returns without touching any view when the activity is finishing or already
        // destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        refreshAutoLocation()
        // These references are cleared before the views are removed. Later lookups then cannot
        // reach the previous screen's field or button.
        searchInput = null
        clearSearchLayout = null
        dialog.scrollContent.removeAllViews()
        val extraContainer = dialog.extraContainer
        extraContainer.removeAllViews()
        dialog.footerContainer.removeAllViews()
        primaryButton = null
        // The dialog's content slot is emptied here. Only the HISTORY list branch fills it again.
        dialog.setContent(null, -2)
        // HISTORY and MORE use the same title resource. MORE later replaces it with the place's
        // name.
        val title = activity.getString(
            when (mode) {
                DiaryScreen.HOME -> 2131952826
                DiaryScreen.HISTORY -> 2131952788
                DiaryScreen.MANUAL -> if (manualMode) 2131952738 else 2131952796
                DiaryScreen.CURRENT -> 2131952753
                DiaryScreen.PERMISSION -> 2131952749
                DiaryScreen.RENAME -> 2131952776
                DiaryScreen.CHOICES -> 2131952754
                DiaryScreen.MORE -> 2131952788
                DiaryScreen.DELETE -> 2131952759
            }
        )
        val screen = mode
        // The second argument is true on every screen except HOME. The third is true only on
        // CHOICES.
        dialog.updateState(title, screen != DiaryScreen.HOME, screen == DiaryScreen.CHOICES)
        val content = dialog.scrollContent
        // No screen content is built until saved places are loaded. A spinner appears when
        // isAddressLoading is not true. Otherwise a filled retry row appears, and its action is
        // StyleEditorAction kind 0.
        if (!loaded) {
            if (locationViewModel.scopedLauncher.isAddressLoading.value != true) {
                showLoading()
            } else {
                val retryLayout = LinearLayout(currentContext())
                retryLayout.setOrientation(1)
                retryLayout.setGravity(Gravity.CENTER)
                retryLayout.setMinimumHeight(AppUtils.dpToPx(128))
                val retryLabel = activity.getString(2131952050)
                retryLayout.addView(
                    createActionRow(retryLabel, "locationLoadRetry", null, true, StyleEditorAction(this, 0)),
                    LinearLayout.LayoutParams(-1, -2)
                )
                content.addView(retryLayout, LinearLayout.LayoutParams(-1, -2))
            }
        } else {
            when (mode) {
                DiaryScreen.HOME -> {
                    // HOME shows a summary card for currentLocation with a remove action (kind 4)
                    // and a rename button. Below it come three option rows and the auto-location
                    // switch row. Without a current location, only the rows and the switch appear.
                    val location = currentLocation
                    if (location != null) {
                        val summary = LinearLayout(currentContext())
                        summary.setOrientation(1)
                        summary.setBackground(dialog.createButtonBackground(colors.surface))
                        summary.setPadding(
                            AppUtils.dpToPx(12), AppUtils.dpToPx(4),
                            AppUtils.dpToPx(8), AppUtils.dpToPx(8)
                        )
                        summary.setTag("locationSummary")
                        val layout2 = LinearLayout(currentContext())
                        layout2.setGravity(Gravity.CENTER_VERTICAL)
                        val summaryLabel = activity.getString(2131952810)
                        layout2.addView(
                            createText(summaryLabel, 11.0f, true),
                            LinearLayout.LayoutParams(0, -2, 1.0f)
                        )
                        val removeLabel = activity.getString(2131952816)
                        val removeRow = createActionRow(removeLabel, "locationRemove", null, false, StyleEditorAction(this, 4))
                        layout2.addView(removeRow, LinearLayout.LayoutParams(-2, -2))
                        summary.addView(layout2)
                        val layout3 = LinearLayout(currentContext())
                        layout3.setGravity(Gravity.TOP)
                        layout3.setMinimumHeight(AppUtils.dpToPx(44))
                        val imageView = createIcon(2131231192)
                        val iconParams = LinearLayout.LayoutParams(
                            AppUtils.dpToPx(18), AppUtils.dpToPx(18)
                        )
                        iconParams.setMarginEnd(AppUtils.dpToPx(10))
                        iconParams.topMargin = AppUtils.dpToPx(13)
                        layout3.addView(imageView, iconParams)
                        val layout4 = LinearLayout(currentContext())
                        layout4.setOrientation(1)
                        layout4.setPadding(
                            0, AppUtils.dpToPx(11), 0, AppUtils.dpToPx(10)
                        )
                        // An unnamed fix has valid coordinates but no display name. It gets a
                        // fixed label plus a hint line instead of placeLabel's text.
                        val summaryName = if (isUnnamedFix(location)) {
                            activity.getString(2131952779)
                        } else {
                            placeLabel(location)
                        }
                        val textView2 = createText(summaryName, 14.0f, false)
                        textView2.setTag("locationSummaryName")
                        textView2.setLineSpacing(AppUtils.dpToPx(3).toFloat(), 1.0f)
                        layout4.addView(textView2)
                        if (isUnnamedFix(location)) {
                            val unnamedHint = activity.getString(2131952743)
                            layout4.addView(createText(unnamedHint, 11.0f, true))
                        }
                        layout3.addView(layout4, LinearLayout.LayoutParams(0, -2, 1.0f))
                        val renameLabel = activity.getString(2131952776)
                        val layout5 = createIconButton(
                            2131231190, renameLabel, "locationNameAction",
                            LocationChangeAction(this, location, 1)
                        )
                        val actionParams = LinearLayout.LayoutParams(
                            AppUtils.dpToPx(44), AppUtils.dpToPx(44)
                        )
                        actionParams.setMarginStart(AppUtils.dpToPx(8))
                        layout3.addView(layout5, actionParams)
                        summary.addView(layout3)
                        val outerLayoutParams = LinearLayout.LayoutParams(-1, -2)
                        outerLayoutParams.bottomMargin = AppUtils.dpToPx(12)
                        content.addView(summary, outerLayoutParams)
                    }
                    // The option rows are tagged locationCurrent, locationHistory and
                    // locationManual, and are wired to StyleEditorAction kinds 5, 6 and 7.
                    addOptionRow(2131952756, 2131231191, "locationCurrent", StyleEditorAction(this, 5))
                    addOptionRow(2131952788, 2131231192, "locationHistory", StyleEditorAction(this, 6))
                    addOptionRow(2131952772, 2131231190, "locationManual", StyleEditorAction(this, 7))
                    val layout6 = LinearLayout(currentContext())
                    layout6.setGravity(Gravity.CENTER_VERTICAL)
                    layout6.setMinimumHeight(AppUtils.dpToPx(64))
                    layout6.setPadding(
                        AppUtils.dpToPx(11), AppUtils.dpToPx(8),
                        AppUtils.dpToPx(11), AppUtils.dpToPx(4)
                    )
                    layout6.setTag("locationAutomaticRow")
                    val layout7 = LinearLayout(currentContext())
                    layout7.setOrientation(1)
                    val automaticLabel = activity.getString(2131952749)
                    layout7.addView(createText(automaticLabel, 12.0f, false))
                    val automaticHint = activity.getString(2131952782)
                    val textView3 = createText(automaticHint, 11.0f, true)
                    val hintParams = LinearLayout.LayoutParams(-1, -2)
                    hintParams.topMargin = AppUtils.dpToPx(3)
                    layout7.addView(textView3, hintParams)
                    layout6.addView(layout7, LinearLayout.LayoutParams(0, -2, 1.0f))
                    // The frame around the switch is the accessible control. It carries the
                    // content description, the click listener and SwitchAccessibilityDelegate,
                    // while the switch itself is excluded from accessibility.
                    val layout8 = FrameLayout(currentContext())
                    layout8.setTag("locationAutomaticControl")
                    layout8.setContentDescription(activity.getString(2131952749))
                    layout8.setFocusable(true)
                    layout8.setEnabled(true)
                    val inflated = LayoutInflater.from(currentContext())
                        .inflate(2131558628, layout8, false)
                    val switchButton = inflated as SwitchButton
                    switchButton.setTag("locationAutomatic")
                    switchButton.setImportantForAccessibility(2)
                    val strokeColor = colors.stroke
                    switchButton.setColors(dialog.accentColor, strokeColor, -1)
                    // The effect is turned off while the stored autoLocation value is applied, and
                    // turned back on afterwards. Only later toggles then run with the effect.
                    switchButton.setEnableEffect(false)
                    switchButton.setChecked(autoLocation)
                    switchButton.setEnableEffect(true)
                    switchButton.setEnabled(true)
                    switchButton.setOnTouchListener(TouchFadeListener(this, 0))
                    // Checked changes go through MultiTypeHandler kind 14 with the frame. Clicks
                    // on the frame go through ClickDispatcher kind 22 with the switch.
                    switchButton.setOnCheckedChangeListener(
                        MultiTypeHandler(this, 14, layout8)
                    )
                    layout8.addView(
                        switchButton,
                        FrameLayout.LayoutParams(AppUtils.dpToPx(59), AppUtils.dpToPx(39), 17)
                    )
                    layout8.setOnClickListener(ClickDispatcher(this, 22, switchButton))
                    layout8.setAccessibilityDelegate(
                        com.google.android.material.textfield.SwitchAccessibilityDelegate(1, switchButton)
                    )
                    val linearParams2 = LinearLayout.LayoutParams(
                        AppUtils.dpToPx(59), AppUtils.dpToPx(44)
                    )
                    linearParams2.setMarginStart(AppUtils.dpToPx(8))
                    // The negative end margin pulls the control 4dp into the row's end padding.
                    linearParams2.setMarginEnd(AppUtils.dpToPx(-4))
                    layout6.addView(layout8, linearParams2)
                    content.addView(layout6)
                }
                DiaryScreen.HISTORY -> {
                    // This list is cleared before anything is built, so the adapter never shows
                    // another screen's matches. refreshHistory fills it once the list exists.
                    filteredHistory = emptyList()
                    // The search field and list are shown only when loading has finished, did not
                    // fail, and at least one place exists. In every other case buildHistoryState
                    // shows a loading, failure or empty view instead.
                    if (!loading && !failed && !places.isEmpty()) {
                        val editText = createTextInput(
                            searchQuery, 2131952807, "locationSearch",
                            { text: String -> TextUpdateAction(this, 2)(text) }
                        )
                        // This drops the 120-character LengthFilter that createTextInput added, so
                        // the search field accepts text of any length.
                        editText.setFilters(arrayOf<InputFilter>())
                        editText.setBackground(null)
                        editText.setPaddingRelative(
                            AppUtils.dpToPx(12), AppUtils.dpToPx(8), 0, AppUtils.dpToPx(8)
                        )
                        val drawable = currentContext().getDrawable(2131231195)
                        // The drawable is mutated before it is tinted, so the tint does not reach
                        // other users of the same drawable resource.
                        val drawable2 = drawable?.mutate()
                        if (drawable2 != null) {
                            drawable2.setTint(colors.secondaryText)
                            drawable2.setBounds(
                                0, 0, AppUtils.dpToPx(18), AppUtils.dpToPx(18)
                            )
                        }
                        editText.setCompoundDrawablesRelative(drawable2, null, null, null)
                        editText.setCompoundDrawablePadding(AppUtils.dpToPx(8))
                        searchInput = editText
                        val layout9 = LinearLayout(currentContext())
                        layout9.setTag("locationSearchField")
                        layout9.setGravity(Gravity.CENTER_VERTICAL)
                        layout9.setBackground(dialog.createButtonBackground(colors.surface))
                        layout9.setPaddingRelative(0, 0, AppUtils.dpToPx(8), 0)
                        layout9.addView(
                            editText, LinearLayout.LayoutParams(0, AppUtils.dpToPx(44), 1.0f)
                        )
                        val frameLayout = FrameLayout(currentContext())
                        frameLayout.setTag("locationClearSearch")
                        frameLayout.setContentDescription(activity.getString(2131952784))
                        frameLayout.setFocusable(true)
                        frameLayout.setEnabled(true)
                        // The clear button is visible only for a non-empty query. INVISIBLE keeps
                        // its 44dp slot, so the field does not resize as typing starts.
                        // refreshHistory repeats this check after each change.
                        frameLayout.setVisibility(if (searchQuery.length == 0) View.INVISIBLE else View.VISIBLE)
                        setTouchFeedback(frameLayout)
                        frameLayout.addView(
                            createIcon(2131231188),
                            FrameLayout.LayoutParams(AppUtils.dpToPx(18), AppUtils.dpToPx(18), 17)
                        )
                        frameLayout.setAccessibilityDelegate(ButtonAccessibilityDelegate(2))
                        // Clearing is routed through ClickDispatcher kind 23, which receives the
                        // search field.
                        frameLayout.setOnClickListener(ClickDispatcher(this, 23, editText))
                        clearSearchLayout = frameLayout
                        layout9.addView(
                            frameLayout, LinearLayout.LayoutParams(AppUtils.dpToPx(44), AppUtils.dpToPx(44))
                        )
                        val barParams = LinearLayout.LayoutParams(-1, -2)
                        barParams.bottomMargin = AppUtils.dpToPx(10)
                        // The search bar and the count header go into extraContainer, above the
                        // scrolling list, rather than into scrollContent.
                        extraContainer.addView(layout9, barParams)
                        val layout10 = LinearLayout(currentContext())
                        layout10.setGravity(Gravity.CENTER_VERTICAL)
                        val historyLabel = activity.getString(2131952825)
                        layout10.addView(
                            createText(historyLabel, 11.0f, true),
                            LinearLayout.LayoutParams(0, -2, 1.0f)
                        )
                        // The count text starts empty. refreshHistory finds it by the
                        // locationHistoryCount tag and writes the count of filtered places.
                        val textView4 = createText("", 11.0f, true)
                        textView4.setTag("locationHistoryCount")
                        layout10.addView(textView4)
                        val textParams = LinearLayout.LayoutParams(-1, -2)
                        textParams.bottomMargin = AppUtils.dpToPx(8)
                        extraContainer.addView(layout10, textParams)
                        val historyList = LimitedHeightRecyclerView(currentContext())
                        historyList.setLayoutManager(LinearLayoutManager(historyList.getContext()))
                        historyList.setAdapter(historyAdapter)
                        historyList.setTag("locationHistoryList")
                        // The RecyclerView takes the content slot. refreshHistory must run after
                        // this point so that the count view and the adapter's list both exist.
                        dialog.setContent(historyList, -2)
                        refreshHistory()
                    } else {
                        content.addView(buildHistoryState(), LinearLayout.LayoutParams(-1, -2))
                    }
                }
                DiaryScreen.MANUAL -> {
                    // The extra hint line appears only while an existing location is being edited.
                    if (manualMode) {
                        val manualHint = activity.getString(2131952736)
                        val textView5 = createText(manualHint, 12.0f, true)
                        val descParams = LinearLayout.LayoutParams(-1, -2)
                        descParams.bottomMargin = AppUtils.dpToPx(14)
                        content.addView(textView5, descParams)
                    }
                    // Text changes in this field go to TextUpdateAction kind 0. The RENAME input
                    // uses kind 1, and the history search uses kind 2.
                    showInputForm(
                        addressInput, if (manualMode) 2131952737 else 2131952795,
                        "locationManualInput", { text: String -> TextUpdateAction(this, 0)(text) }
                    )
                    // This container starts empty. updateRenameForm finds it by the
                    // locationMatches tag and fills it with up to three matches.
                    val matchesLayout = LinearLayout(currentContext())
                    matchesLayout.setOrientation(1)
                    matchesLayout.setTag("locationMatches")
                    content.addView(matchesLayout)
                    addPrimaryButton(2131952828)
                    // This call runs after addPrimaryButton, so the button's label and state and
                    // the match list reflect addressInput immediately.
                    updateRenameForm(true)
                }
                DiaryScreen.CURRENT -> {
                    // CURRENT checks its states in a fixed order: locating, then a failure, then
                    // no candidates, then an unnamed fix, then the candidate list. Only the first
                    // state that holds is drawn.
                    if (locating) {
                        showLoading()
                    } else if (failure != null) {
                        showFailure(false)
                    } else if (candidates.isEmpty()) {
                        // With no candidates and no failure, only a retry row (StyleEditorAction
                        // kind 1) is shown, and updateButtons leaves the primary button disabled.
                        val retryLabel = activity.getString(2131952756)
                        content.addView(
                            createActionRow(retryLabel, "locationRetry", null, false, StyleEditorAction(this, 1)),
                            LinearLayout.LayoutParams(-1, -2)
                        )
                    } else if (isUnnamedFix(currentLocation)) {
                        val isAddressFailed =
                            addressStatus == DeviceLocationProvider.AddressStatus.UNSUPPORTED
                        val frameLayout2 = FrameLayout(currentContext())
                        frameLayout2.setBackground(dialog.createButtonBackground(colors.surface, 22))
                        frameLayout2.addView(
                            createIcon(2131231192),
                            FrameLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22), 17)
                        )
                        val frameParams = LinearLayout.LayoutParams(
                            AppUtils.dpToPx(44), AppUtils.dpToPx(44)
                        )
                        frameParams.gravity = Gravity.CENTER_HORIZONTAL
                        frameParams.topMargin = AppUtils.dpToPx(14)
                        frameParams.bottomMargin = AppUtils.dpToPx(13)
                        content.addView(frameLayout2, frameParams)
                        val addressTitle = activity.getString(
                            if (isAddressFailed) 2131952746 else 2131952744
                        )
                        val textView6 = createText(addressTitle, 14.0f, false)
                        textView6.setGravity(Gravity.CENTER)
                        textView6.setTypeface(Typeface.create("sans-serif-medium", 0))
                        textView6.setTag("locationAddressTitle")
                        val titleParams = LinearLayout.LayoutParams(-1, -2)
                        titleParams.bottomMargin = AppUtils.dpToPx(9)
                        content.addView(textView6, titleParams)
                        val addressDescription = activity.getString(
                            if (isAddressFailed) 2131952745 else 2131952742
                        )
                        val textView7 = createText(addressDescription, 12.0f, true)
                        textView7.setGravity(Gravity.CENTER)
                        textView7.setTag("locationAddressDescription")
                        content.addView(textView7, LinearLayout.LayoutParams(-1, -2))
                        val fillLabel = activity.getString(2131952772)
                        val fillRow = createActionRow(
                            fillLabel, "locationFillAddress", 2131231190, true, StyleEditorAction(this, 11)
                        )
                        val fillParams = LinearLayout.LayoutParams(-1, -2)
                        fillParams.topMargin = AppUtils.dpToPx(16)
                        content.addView(fillRow, fillParams)
                        if (!isAddressFailed) {
                            val retryAddressLabel = activity.getString(2131952741)
                            val retryRow = createActionRow(
                                retryAddressLabel, "locationRetryAddress", 2131231194, false, StyleEditorAction(this, 12)
                            )
                            val retryParams = LinearLayout.LayoutParams(-1, -2)
                            retryParams.topMargin = AppUtils.dpToPx(5)
                            content.addView(retryRow, retryParams)
                        }
                        // The unnamed-fix card gets its own primary label. updateButtons still
                        // requires candidates and a current location before enabling it.
                        addPrimaryButton(2131952739)
                    } else {
                        val headerLayout = LinearLayout(currentContext())
                        headerLayout.setGravity(Gravity.CENTER_VERTICAL)
                        val nearbyLabel = activity.getString(2131952757)
                        headerLayout.addView(
                            createText(nearbyLabel, 11.0f, true),
                            LinearLayout.LayoutParams(0, -2, 1.0f)
                        )
                        val relocateLabel = activity.getString(2131952815)
                        headerLayout.addView(createActionRow(relocateLabel, "locationRelocate", null, false, StyleEditorAction(this, 2)))
                        content.addView(headerLayout)
                        // Each candidate becomes a row tagged with its index. The selected row
                        // gets the surface background, a secondaryText stroke and a visible check
                        // icon. Taps go through ClickDispatcher kind 24 to LocationChangeAction
                        // kind 0.
                        candidates.forEachIndexed { index, candidate ->
                            val rowTag = "locationCandidate.$index"
                            // Selection is tested by equality with currentLocation, not by uuid. A
                            // candidate without a uuid can therefore still show as selected.
                            val selected = candidate == currentLocation
                            val changeAction = LocationChangeAction(this, candidate, 0)
                            val candidateRow = LinearLayout(currentContext())
                            candidateRow.setTag(rowTag)
                            candidateRow.setGravity(Gravity.CENTER_VERTICAL)
                            candidateRow.setMinimumHeight(AppUtils.dpToPx(52))
                            candidateRow.setPadding(
                                AppUtils.dpToPx(12), AppUtils.dpToPx(10),
                                AppUtils.dpToPx(12), AppUtils.dpToPx(10)
                            )
                            candidateRow.setBackground(
                                dialog.createRoundedDrawable(
                                    if (selected) colors.surface else colors.background, 12,
                                    if (selected) colors.secondaryText else colors.stroke
                                )
                            )
                            candidateRow.setFocusable(true)
                            candidateRow.setEnabled(true)
                            candidateRow.setSelected(selected)
                            setTouchFeedback(candidateRow)
                            val childLayout = LinearLayout(candidateRow.getContext())
                            childLayout.setOrientation(1)
                            childLayout.addView(createText(placeLabel(candidate), 14.0f, false))
                            // This collects the candidates whose normalized label equals this
                            // one's, including the candidate itself. A detail line is added only
                            // when at least two are found.
                            val sameName = ArrayList<LocationSelection>()
                            for (other in candidates) {
                                if (app.common.AppUtils.normalizeKey(placeLabel(other)) == app.common.AppUtils.normalizeKey(placeLabel(candidate))) {
                                    sameName.add(other)
                                }
                            }
                            val detail: String? = if (sameName.size > 1) {
                                val snapshot = locationViewModel.scopedLauncher.getFreshSnapshot()
                                val candidateId = candidate.placeUuid
                                // Candidates are converted to NamedPlace values so that
                                // buildSubtitle can compare them with forced detail. A missing
                                // uuid becomes an empty string.
                                val namedPlace = NamedPlace(candidateId ?: "", candidate.name, candidate.position)
                                val siblings = ArrayList<NamedPlace>(sameName.size)
                                for (selection in sameName) {
                                    siblings.add(NamedPlace(selection.placeUuid ?: "", selection.name, selection.position))
                                }
                                val distance = buildDistance(snapshot, candidate.position)
                                // The recommended label goes only on the first candidate of the
                                // same-name group. It also requires that a distance could be
                                // computed from the fresh snapshot.
                                val headWithFlag = candidate == sameName.first() && distance != null
                                val joined = listOfNotNull(
                                    if (headWithFlag) activity.getString(2131952813) else null, distance,
                                    buildSubtitle(namedPlace, siblings, true)
                                ).joinToString(" \u00b7 ")
                                val textView = createText(joined, 11.0f, true)
                                if (headWithFlag) {
                                    textView.setTag("locationRecommended.$candidateId")
                                }
                                val childParams = LinearLayout.LayoutParams(-1, -2)
                                childParams.topMargin = AppUtils.dpToPx(3)
                                childLayout.addView(textView, childParams)
                                joined
                            } else {
                                null
                            }
                            candidateRow.addView(childLayout, LinearLayout.LayoutParams(0, -2, 1.0f))
                            val checkIcon = createIcon(2131231186)
                            checkIcon.setVisibility(if (selected) View.VISIBLE else View.INVISIBLE)
                            val checkParams = LinearLayout.LayoutParams(
                                AppUtils.dpToPx(16), AppUtils.dpToPx(16)
                            )
                            checkParams.setMarginStart(AppUtils.dpToPx(10))
                            candidateRow.addView(checkIcon, checkParams)
                            candidateRow.setContentDescription(
                                listOfNotNull(placeLabel(candidate), detail).joinToString(", ")
                            )
                            candidateRow.setOnClickListener(ClickDispatcher(this, 24, changeAction))
                            val rowParams = LinearLayout.LayoutParams(-1, -2)
                            rowParams.bottomMargin = AppUtils.dpToPx(7)
                            content.addView(candidateRow, rowParams)
                        }
                        // The raw-candidates row (StyleEditorAction kind 3) appears only when
                        // rawCandidates is non-empty.
                        if (!rawCandidates.isEmpty()) {
                            val rawLabel = activity.getString(if (useRawLabel) 2131952831 else 2131952830)
                            content.addView(
                                createActionRow(rawLabel, "locationUseRaw", null, false, StyleEditorAction(this, 3))
                            )
                        }
                        addPrimaryButton(2131952828)
                    }
                }
                DiaryScreen.PERMISSION -> {
                    // The permission screen shows, in priority order, a spinner while the
                    // permission flow runs, the failure view without the manual row, or the
                    // explanation with the allow button.
                    if (requestingPermission) {
                        showLoading()
                    } else if (failure != null) {
                        showFailure(true)
                    } else {
                        val permissionText = activity.getString(2131952783)
                        val textView10 = createText(permissionText, 13.0f, false)
                        val permParams = LinearLayout.LayoutParams(-1, -2)
                        permParams.bottomMargin = AppUtils.dpToPx(18)
                        content.addView(textView10, permParams)
                        val button = Button(currentContext())
                        button.setText(activity.getString(2131952781))
                        button.setTag("locationAllow")
                        button.setTextSize(1, 14.0f)
                        button.setTextColor(colors.background)
                        button.setTypeface(Typeface.create("sans-serif-medium", 0))
                        button.setAllCaps(false)
                        button.setMinimumHeight(AppUtils.dpToPx(48))
                        button.setPadding(
                            AppUtils.dpToPx(16), AppUtils.dpToPx(12),
                            AppUtils.dpToPx(16), AppUtils.dpToPx(12)
                        )
                        button.setBackgroundTintList(null)
                        button.setStateListAnimator(null)
                        button.setBackground(dialog.createButtonBackground(colors.text, 12))
                        setTouchFeedback(button)
                        button.setEnabled(true)
                        // The allow button uses EditorClickListener kind 0. The footer primary
                        // button uses kind 1.
                        button.setOnClickListener(EditorClickListener(this, 0))
                        content.addView(button, LinearLayout.LayoutParams(-1, -2))
                    }
                }
                DiaryScreen.RENAME -> {
                    // The rename form reuses the manual input layout, filled from nameInput.
                    // updateRenameForm later swaps the scope text and button label when the name
                    // collides with other places.
                    showInputForm(
                        nameInput, 2131952798, "locationName",
                        { text: String -> TextUpdateAction(this, 1)(text) }
                    )
                    val scopeText = activity.getString(2131952805)
                    val textView11 = createText(scopeText, 11.0f, true)
                    textView11.setTag("locationRenameScope")
                    val scopeParams = LinearLayout.LayoutParams(-1, -2)
                    scopeParams.topMargin = AppUtils.dpToPx(10)
                    scopeParams.bottomMargin = AppUtils.dpToPx(12)
                    content.addView(textView11, scopeParams)
                    addPrimaryButton(2131952820)
                    updateRenameForm(true)
                }
                DiaryScreen.CHOICES -> {
                    // CHOICES lists matchedPlaces with forced detail, distances from lastSnapshot,
                    // and the recommended label only on the first row. The hidden error view below
                    // them is what showFormError reveals.
                    matchedPlaces.forEachIndexed { index, place ->
                        content.addView(
                            buildPlaceRow(
                                place, false, matchedPlaces, true, lastSnapshot, index == 0,
                                NamedPlaceAction(this, place, 0)
                            )
                        )
                    }
                    val errorView = createText("", 12.0f, false)
                    errorView.setTag("locationFormError")
                    errorView.setVisibility(View.GONE)
                    errorView.setTextColor(-5026997)
                    content.addView(errorView)
                }
                DiaryScreen.MORE -> {
                    val namedPlace = selectedPlace
                    if (namedPlace != null) {
                        // The MORE title set earlier by renderContent is replaced here with the
                        // selected place's name.
                        dialog.updateState(namedPlace.displayName, true)
                        val layout11 = LinearLayout(currentContext())
                        layout11.setTag("locationRenamePlace")
                        layout11.setGravity(Gravity.CENTER_VERTICAL)
                        layout11.setMinimumHeight(AppUtils.dpToPx(48))
                        layout11.setPadding(
                            AppUtils.dpToPx(10), AppUtils.dpToPx(10),
                            AppUtils.dpToPx(10), AppUtils.dpToPx(10)
                        )
                        layout11.setFocusable(true)
                        layout11.setEnabled(true)
                        setTouchFeedback(layout11)
                        val imageView2 = createIcon(2131231190)
                        val imageParams = LinearLayout.LayoutParams(
                            AppUtils.dpToPx(20), AppUtils.dpToPx(20)
                        )
                        imageParams.setMarginEnd(AppUtils.dpToPx(11))
                        layout11.addView(imageView2, imageParams)
                        val renameLabel = activity.getString(2131952804)
                        layout11.addView(createText(renameLabel, 14.0f, false))
                        layout11.setContentDescription(activity.getString(2131952804))
                        // The rename row and the delete row both use PlaceActionListener, with
                        // kinds 0 and 1, for the selected place. The delete icon, its label and
                        // the error text take one of two fixed colors depending on dark mode.
                        layout11.setOnClickListener(PlaceActionListener(this, namedPlace, 0))
                        content.addView(layout11, LinearLayout.LayoutParams(-1, -2))
                        val layout12 = LinearLayout(currentContext())
                        layout12.setTag("locationDeletePlace")
                        layout12.setGravity(Gravity.CENTER_VERTICAL)
                        layout12.setMinimumHeight(AppUtils.dpToPx(48))
                        layout12.setPadding(
                            AppUtils.dpToPx(10), AppUtils.dpToPx(10),
                            AppUtils.dpToPx(10), AppUtils.dpToPx(10)
                        )
                        layout12.setFocusable(true)
                        layout12.setEnabled(true)
                        setTouchFeedback(layout12)
                        val imageView3 = createIcon(2131231189)
                        imageView3.setColorFilter(if (dialog.darkMode) -879468 else -5026997)
                        val imageParams2 = LinearLayout.LayoutParams(
                            AppUtils.dpToPx(20), AppUtils.dpToPx(20)
                        )
                        imageParams2.setMarginEnd(AppUtils.dpToPx(11))
                        layout12.addView(imageView3, imageParams2)
                        val deleteLabel = activity.getString(2131952759)
                        val textView12 = createText(deleteLabel, 14.0f, false)
                        textView12.setTextColor(if (dialog.darkMode) -879468 else -5026997)
                        layout12.addView(textView12)
                        layout12.setContentDescription(activity.getString(2131952759))
                        layout12.setOnClickListener(PlaceActionListener(this, namedPlace, 1))
                        content.addView(layout12, LinearLayout.LayoutParams(-1, -2))
                        val textView13 = createText("", 12.0f, false)
                        textView13.setTag("locationFormError")
                        textView13.setVisibility(View.GONE)
                        textView13.setTextColor(if (dialog.darkMode) -879468 else -5026997)
                        content.addView(textView13)
                    }
                }
                DiaryScreen.DELETE -> {
                    val namedPlace2 = selectedPlace
                    if (namedPlace2 != null) {
                        val textView14 = createText(namedPlace2.displayName, 14.0f, false)
                        textView14.setTag("locationDeleteName")
                        val nameParams = LinearLayout.LayoutParams(-1, -2)
                        nameParams.bottomMargin = AppUtils.dpToPx(14)
                        content.addView(textView14, nameParams)
                        // deleteCount is the format argument of the scope text. The primary button
                        // enabled by updateButtons then launches deleteSavedPlace.
                        val deleteScope = activity.getString(2131952758, deleteCount)
                        val textView15 = createText(deleteScope, 12.0f, true)
                        textView15.setTag("locationDeleteScope")
                        textView15.setLineSpacing(AppUtils.dpToPx(3).toFloat(), 1.0f)
                        content.addView(textView15)
                        val textView16 = createText("", 12.0f, false)
                        textView16.setTag("locationFormError")
                        textView16.setVisibility(View.GONE)
                        textView16.setTextColor(if (dialog.darkMode) -879468 else -5026997)
                        content.addView(textView16)
                        addPrimaryButton(2131952759)
                    }
                }
            }
        }
        updateButtons()
    }

    /**
     * This runs the permission-only flow of DeviceLocationProvider for the PERMISSION screen. It
     * cancels any running request, sets requestingPermission and renders the spinner before
     * asking. Its handler gets the requestId read after cancelLocating. The provider answers at
     * once with DISABLED when location services are off, with no failure when permission is
     * already granted, or otherwise after the system dialog for fine and coarse location.
     */
    fun startLocating() {
        cancelLocating()
        val id = requestId
        requestingPermission = true
        failure = null
        renderContent()
        val provider = DeviceLocationProvider.obtain(activity)
        locationProvider = provider
        val resultHandler = LocationPermissionResultHandler(id, 4, this)
        // The provider is set up in a fixed order: cancel any running request, switch to
        // permission-only, install the wrapped handler, then clear resultDelivered. showFailure
        // relies on that flag to tell whether this request has answered.
        provider.cancelRequest()
        provider.permissionOnly = true
        provider.callback = DispatchingHandler(17, resultHandler)
        provider.resultDelivered = false
        val context = provider.requireContext()
        if (!DeviceLocationProvider.isLocationEnabled(context)) {
            provider.deliverResult(null, DeviceLocationProvider.Failure.DISABLED)
            return
        }
        val context1 = provider.requireContext()
        if (DeviceLocationProvider.hasLocationPermission(context1)) {
            provider.deliverResult(null, null)
            return
        }
        provider.permissionLauncher.launch(arrayOf(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
        ))
    }

    /**
     * The switch value is stored as on only when permission is granted. The permission-expired
     * flag is cleared because the user chose explicitly. autoLocation is read back from the
     * preference, so a refused enable leaves the field off and also resets the view model's
     * scopedLauncher.
     */
    fun setAutoLocation(enabled: Boolean) {
        ColorResolver.getInstance()
        val granted = enabled && DeviceLocationProvider.hasLocationPermission(activity)
        PrefsStore.putBoolean("auto_diary_location", granted)
        ColorResolver.getInstance()
        PrefsStore.putBoolean("auto_diary_location_permission_expired", false)
        autoLocation = PrefsStore.getBoolean("auto_diary_location", false)
        if (!autoLocation) {
            locationViewModel.scopedLauncher.reset()
        }
    }

    fun showChoices(choices: List<NamedPlace>, snapshot: LocationSnapshot?) {
        matchedPlaces = choices
        lastSnapshot = snapshot
        // changeMode pushes the screen being left, so goBack from CHOICES returns to it with its
        // inputs intact.
        changeMode(DiaryScreen.CHOICES)
    }

    /**
     * The primary button is enabled only after loading and while the dialog is not dismissing. It
     * also depends on the screen: MANUAL needs a non-blank address, CURRENT needs no locating, no
     * failure, some candidates and a current location, RENAME needs a non-blank name, and DELETE
     * needs a selected place. Every other screen disables it. A disabled button is dimmed to 0.4
     * alpha.
     */
    fun updateButtons() {
        val flag = loaded && !dialog.dismissing && when (mode) {
            DiaryScreen.MANUAL -> !addressInput.isBlank()
            DiaryScreen.CURRENT -> !locating && failure == null &&
                    !candidates.isEmpty() && currentLocation != null
            DiaryScreen.RENAME -> !nameInput.isBlank()
            DiaryScreen.DELETE -> selectedPlace != null
            else -> false
        }
        primaryButton?.setEnabled(flag)
        primaryButton?.setAlpha(if (flag) 1.0f else 0.4f)
    }

    /**
     * This recomputes the filtered places from the full places list and the query. It updates the
     * clear button and the count text, then redraws the adapter. It is safe to call when the
     * HISTORY views are absent, because each lookup may return null.
     */
    fun refreshHistory() {
        clearSearchLayout?.setVisibility(if (searchQuery.length == 0) View.INVISIBLE else View.VISIBLE)
        filteredHistory = places.filter { namedPlace -> matchesQuery(namedPlace, searchQuery) }
        val countView: TextView? = dialog.extraContainer.findViewWithTag("locationHistoryCount")
        countView?.setText(activity.getString(2131952812, filteredHistory.size))
        historyAdapter.notifyDataSetChanged()
        updateButtons()
    }

    /**
     * This only acts on MANUAL and RENAME. It sorts allPlaces with the comparator chain and drops
     * the place being renamed or edited. It then asks DiaryUtils.findPlacesByName for places
     * matching the typed text near the resolved snapshot. On RENAME it relabels the primary button
     * and the scope text, and on MANUAL it lists the matches. When clearError is true, the inline
     * error is hidden.
     */
    fun updateRenameForm(clearError: Boolean) {
        val screen = mode
        if (screen != DiaryScreen.MANUAL && screen != DiaryScreen.RENAME) return
        val query = if (screen == DiaryScreen.RENAME) nameInput else addressInput
        val snapshot = resolveSnapshot()
        val baseComparator = TieBreakComparator(13, this)
        val combined = MultiKeyComparator(baseComparator, this, 1)
        val sorted = allPlaces.sortedWith(TieBreakComparator(14, combined))
        // The excluded uuid belongs to renameTarget, or to currentLocation when no rename target
        // is set. Plain manual entry excludes nothing.
        val excludedId = if (mode == DiaryScreen.RENAME || manualMode) {
            (renameTarget ?: currentLocation)?.placeUuid
        } else {
            null
        }
        val others = sorted.filter { namedPlace -> namedPlace.placeUuid != excludedId }
        val nameMatches = DiaryUtils.findPlacesByName(query, others, snapshot)
        if (mode == DiaryScreen.RENAME) {
            // The labels change only when the trimmed name differs from the draft and matches
            // exist, with one label for a single match and another for several. Example: a draft
            // of Home and a typed Home followed by a space count as unchanged, so the default
            // labels stay.
            val unchanged = query.trim() == renameDraft.trim()
            primaryButton?.setText(
                activity.getString(
                    if (!unchanged && !nameMatches.isEmpty()) {
                        if (nameMatches.size == 1) 2131952829 else 2131952754
                    } else {
                        2131952820
                    }
                )
            )
            val scopeView: TextView? = dialog.scrollContent.findViewWithTag("locationRenameScope")
            scopeView?.setText(
                if (!unchanged && !nameMatches.isEmpty()) 2131952818 else 2131952805
            )
        } else {
            // Name matches take priority. Otherwise the list is every place whose name or address
            // contains the text, and it is empty when the text is blank.
            val matches = if (!nameMatches.isEmpty()) {
                nameMatches
            } else {
                places.filter { namedPlace -> !query.isBlank() && matchesQuery(namedPlace, query) }
            }
            val matchesLayout: LinearLayout? = dialog.scrollContent.findViewWithTag("locationMatches")
            if (matchesLayout != null) {
                matchesLayout.removeAllViews()
                if (matches.isNotEmpty()) {
                    val header = activity.getString(if (nameMatches.isNotEmpty()) 2131952764 else 2131952788)
                    val countParams = LinearLayout.LayoutParams(-1, -2)
                    countParams.topMargin = AppUtils.dpToPx(14)
                    countParams.bottomMargin = AppUtils.dpToPx(4)
                    matchesLayout.addView(createText(header, 11.0f, true), countParams)
                    // At most three rows are shown. Distances and the recommended label appear
                    // only when there are several name matches, and the label goes to the first of
                    // them. With more than three matches, an extra row (EntryClickListener kind
                    // 10) receives the name matches, the snapshot and the query. Example: five
                    // text matches show three rows plus that extra row.
                    for (namedPlace2 in matches.take(3)) {
                        val choiceSnapshot = if (nameMatches.size > 1) snapshot else null
                        val isRecommended = nameMatches.size > 1 &&
                                nameMatches.first().placeUuid == namedPlace2.placeUuid
                        matchesLayout.addView(
                            buildPlaceRow(
                                namedPlace2, false, matches,
                                snapshot = choiceSnapshot, recommended = isRecommended,
                                onClick = NamedPlaceAction(this, namedPlace2, 2)
                            )
                        )
                    }
                    if (matches.size > 3) {
                        val allMatchesLabel = activity.getString(2131952747)
                        val matchesRow = createActionRow(
                            allMatchesLabel, "locationAllMatches", null, false,
                            EntryClickListener(nameMatches, this, snapshot, query, 10)
                        )
                        matchesLayout.addView(matchesRow)
                    }
                }
            }
        }
        if (clearError) {
            val errorView: TextView? = dialog.scrollContent.findViewWithTag("locationFormError")
            errorView?.setVisibility(View.GONE)
        }
        updateButtons()
    }

    /**
     * This appends a bordered navigation row to scrollContent, with an icon, a title, and a
     * trailing icon that createIcon tints. ActionClickListener kind 2 runs onClick.
     */
    fun addOptionRow(titleRes: Int, iconRes: Int, tag: String, onClick: () -> Unit) {
        val layout = LinearLayout(currentContext())
        layout.setTag(tag)
        layout.setGravity(Gravity.CENTER_VERTICAL)
        layout.setMinimumHeight(AppUtils.dpToPx(52))
        layout.setPadding(
            AppUtils.dpToPx(11), AppUtils.dpToPx(9), AppUtils.dpToPx(11), AppUtils.dpToPx(9)
        )
        layout.setBackground(dialog.createRoundedDrawable(colors.background, 12, colors.stroke))
        layout.setFocusable(true)
        layout.setEnabled(true)
        setTouchFeedback(layout)
        val imageView = createIcon(iconRes)
        val imageParams = LinearLayout.LayoutParams(
            AppUtils.dpToPx(20), AppUtils.dpToPx(20)
        )
        imageParams.setMarginEnd(AppUtils.dpToPx(11))
        layout.addView(imageView, imageParams)
        val textView = createText(activity.getString(titleRes), 14.0f, false)
        layout.addView(textView, LinearLayout.LayoutParams(0, -2, 1.0f))
        val imageView2 = createIcon(2131231185)
        val chevronParams = LinearLayout.LayoutParams(
            AppUtils.dpToPx(14), AppUtils.dpToPx(14)
        )
        chevronParams.setMarginStart(AppUtils.dpToPx(8))
        layout.addView(imageView2, chevronParams)
        layout.setContentDescription(activity.getString(titleRes))
        layout.setOnClickListener(ActionClickListener(this, onClick, 2))
        val rowParams = LinearLayout.LayoutParams(-1, -2)
        rowParams.bottomMargin = AppUtils.dpToPx(7)
        dialog.scrollContent.addView(layout, rowParams)
    }

    /**
     * The button is added to the footer and stored in primaryButton. Its enabled state is left to
     * updateButtons, which renderContent calls last. Its clicks go to EditorClickListener kind 1.
     */
    fun addPrimaryButton(textRes: Int) {
        val button = Button(currentContext())
        button.setText(activity.getString(textRes))
        button.setTag("locationPrimary")
        button.setTextSize(1, 14.0f)
        button.setAllCaps(false)
        button.setTextColor(colors.background)
        button.setBackgroundTintList(null)
        button.setStateListAnimator(null)
        button.setBackground(dialog.createButtonBackground(colors.text, 12))
        button.setMinHeight(AppUtils.dpToPx(44))
        button.setMinimumHeight(AppUtils.dpToPx(44))
        button.setPadding(
            AppUtils.dpToPx(12), AppUtils.dpToPx(10),
            AppUtils.dpToPx(12), AppUtils.dpToPx(10)
        )
        setTouchFeedback(button)
        button.setOnClickListener(EditorClickListener(this, 1))
        primaryButton = button
        val buttonParams = LinearLayout.LayoutParams(-1, -2)
        buttonParams.topMargin = AppUtils.dpToPx(16)
        dialog.footerContainer.addView(button, buttonParams)
    }

    /**
     * Any outstanding request is superseded by incrementing requestId. The provider is then
     * cancelled and the three progress flags are cleared. changeMode, goBack, startLocating and
     * requestLocation all call this first.
     */
    fun cancelLocating() {
        requestId++
        val provider = locationProvider
        provider?.cancelRequest()
        locating = false
        requestingPermission = false
        fastLocation = false
    }

    /**
     * markDismissing is set before the coroutine starts. A second tap then sees dismissing and
     * does nothing, and updateButtons disables the primary button.
     */
    fun applyLocation(location: LocationSelection?, confirm: Boolean) {
        if (!dialog.dismissing) {
            dialog.markDismissing(true)
            activity.lifecycleScope.launch {
                applySelectedLocation(this@LocationPickerPanel, location, confirm)
            }
        }
    }

    fun applyAddress(text: String) {
        // This uses the same dismissing guard as applyLocation, so one text is applied at most
        // once per dialog.
        if (dialog.dismissing) {
            return
        }
        dialog.markDismissing(true)
        activity.lifecycleScope.launch {
            applyAddressText(this@LocationPickerPanel, text)
        }
    }

    /** The footer's primary button (EditorClickListener kind 1). */
    fun submitAction() = onPrimaryClick()

    /**
     * A saved place picked from the choices or the name matches (NamedPlaceAction): it is looked
     * up by [placeUuid] (FindLocationByNameLambda goes through LocationRepository.findSelection,
     * which takes the place's uuid) and applied to the diary.
     */
    fun searchAddress(placeUuid: String) = applyAddress(placeUuid)

    /**
     * This acts only when the panel is loaded, not dismissing, and the primary button exists and
     * is enabled. DELETE launches deleteSavedPlace for the selected place. CURRENT applies
     * currentLocation. MANUAL and RENAME launch savePlaceName with the typed text.
     */
    fun onPrimaryClick() {
        if (!dialog.dismissing && loaded) {
            val button = primaryButton
            if (button != null && button.isEnabled) {
                hideKeyboard()
                val screen = mode
                if (screen == DiaryScreen.DELETE) {
                    val placeId = selectedPlace?.placeUuid
                    if (placeId != null) {
                        // updateButtons runs right after markDismissing, so the button is disabled
                        // while the coroutine works.
                        dialog.markDismissing(true)
                        updateButtons()
                        activity.lifecycleScope.launch {
                            deleteSavedPlace(this@LocationPickerPanel, placeId)
                        }
                    }
                } else {
                    if (screen == DiaryScreen.CURRENT) {
                        applyLocation(currentLocation, true)
                        return
                    }
                    // && binds tighter than ||, so editing is true on RENAME, or on MANUAL when
                    // manualMode is set.
                    val editing = screen == DiaryScreen.RENAME || screen == DiaryScreen.MANUAL && manualMode
                    val target = if (screen == DiaryScreen.RENAME) renameTarget else currentLocation
                    val newName = if (screen == DiaryScreen.RENAME) nameInput else addressInput
                    // On RENAME the previous name is the draft. On MANUAL it is the target's
                    // display name, or an empty string when there is no target.
                    val previousName = if (screen == DiaryScreen.RENAME) {
                        renameDraft
                    } else {
                        target?.displayName ?: ""
                    }
                    val snapshot = resolveSnapshot()
                    dialog.markDismissing(true)
                    updateButtons()
                    activity.lifecycleScope.launch {
                        savePlaceName(this@LocationPickerPanel, snapshot, editing, newName, previousName, target)
                    }
                }
            }
        }
    }

    fun placeLabel(location: LocationSelection): String =
        location.displayName ?: activity.getString(2131952814)

    /**
     * This returns null when to is null or distanceBetween returns null. Below 1000 m the value is
     * rounded to whole meters. At 1000 m or more it is shown in kilometers with one decimal in the
     * default locale. Example: 850.4 gives 850, and 2360 gives 2.4. The threshold is checked
     * before rounding, so 999.6 shows as 1000 with the meters string.
     */
    fun buildDistance(from: LocationSnapshot?, to: LocationSnapshot?): String? {
        val distance = to?.let { DiaryUtils.distanceBetween(from, it) }
        if (distance != null) {
            val doubleValue: Double = distance
            return if (doubleValue < 1000.0) {
                activity.getString(2131952762, Math.round(doubleValue).toInt())
            } else {
                activity.getString(2131952761, String.format(
                    Locale.getDefault(), "%.1f", doubleValue / 1000
                ))
            }
        }
        return null
    }

    /**
     * This builds a single-line input with the surface background, a 120-character limit, a tinted
     * cursor and the Done IME action. Its text watcher is given the tag, the field and
     * onTextChanged.
     */
    fun createTextInput(
        value: String, hintRes: Int, tag: String, onTextChanged: (String) -> Unit
    ): EditText {
        val editText = EditText(currentContext())
        editText.setTag(tag)
        editText.setTextSize(1, 16.0f)
        editText.setTextColor(colors.text)
        editText.setHintTextColor(colors.secondaryText)
        editText.setSingleLine(true)
        editText.setMinimumHeight(AppUtils.dpToPx(44))
        editText.setPadding(
            AppUtils.dpToPx(12), AppUtils.dpToPx(8),
            AppUtils.dpToPx(12), AppUtils.dpToPx(8)
        )
        editText.setBackground(dialog.createButtonBackground(colors.surface))
        editText.setText(value)
        editText.setHint(hintRes)
        editText.setContentDescription(activity.getString(
            if (tag == "locationSearch") 2131952807 else 2131952775
        ))
        editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(120)))
        editText.setEnabled(true)
        // The cursor drawable is mutated before it is tinted, so other fields keep their cursor
        // color.
        val cursorDrawable = editText.getTextCursorDrawable()
        if (cursorDrawable != null) {
            val mutated = cursorDrawable.mutate()
            mutated?.setTint(colors.text)
        }
        editText.addTextChangedListener(LengthLimitedTextWatcher(tag, editText, onTextChanged))
        editText.setOnEditorActionListener(EditorActionListener(4, this))
        // The value 6 is EditorInfo.IME_ACTION_DONE. EditorActionListener kind 4 handles it.
        editText.setImeOptions(6)
        return editText
    }

    /**
     * This draws the failure message and a retry row for the current failure. permissionScreen
     * drops the manual-entry row, which only makes sense on CURRENT.
     */
    fun showFailure(permissionScreen: Boolean) {
        val messageRes = when (failure) {
            DeviceLocationProvider.Failure.DISABLED -> 2131952780
            DeviceLocationProvider.Failure.UNAVAILABLE -> 2131952822
            else -> 2131952765
        }
        val message = activity.getString(messageRes)
        val content = dialog.scrollContent
        val messageView = createText(message, 13.0f, false)
        val descParams = LinearLayout.LayoutParams(-1, -2)
        descParams.bottomMargin = AppUtils.dpToPx(18)
        content.addView(messageView, descParams)
        val currentFailure = failure
        val provider = locationProvider
        // Offer the system settings when retrying in-app cannot help
        val openSettings = currentFailure == DeviceLocationProvider.Failure.DISABLED ||
                currentFailure == DeviceLocationProvider.Failure.PERMISSION &&
                provider != null && provider.resultDelivered
        val retryLabel = activity.getString(
            if (openSettings) {
                if (currentFailure == DeviceLocationProvider.Failure.DISABLED) 2131952823 else 2131952824
            } else {
                2131952806
            }
        )
        content.addView(
            createActionRow(
                retryLabel, "locationRetry", 2131231194, false,
                LocationPermissionAction(openSettings, this, permissionScreen)
            ),
            LinearLayout.LayoutParams(-1, -2)
        )
        // Off the permission screen, a manual-entry row (StyleEditorAction kind 8) gives a way
        // forward without a fix.
        if (!permissionScreen) {
            val manualLabel = activity.getString(2131952772)
            val manualRow = createActionRow(manualLabel, "locationFailureManual", 2131231190, false, StyleEditorAction(this, 8))
            val rowParams = LinearLayout.LayoutParams(-1, -2)
            rowParams.topMargin = AppUtils.dpToPx(5)
            content.addView(manualRow, rowParams)
        }
    }

    /**
     * This builds a label, the input at 51dp height and a hidden error view tagged
     * locationFormError. showFormError and updateRenameForm find that error view by its tag.
     */
    fun showInputForm(value: String, hintRes: Int, tag: String, onTextChanged: (String) -> Unit) {
        val content = dialog.scrollContent
        val label = createText(activity.getString(2131952775), 12.0f, true)
        val labelParams = LinearLayout.LayoutParams(-1, -2)
        labelParams.bottomMargin = AppUtils.dpToPx(8)
        content.addView(label, labelParams)
        content.addView(createTextInput(value, hintRes, tag, onTextChanged), LinearLayout.LayoutParams(-1, AppUtils.dpToPx(51)))
        val textView = createText("", 12.0f, false)
        textView.setTag("locationFormError")
        textView.setVisibility(View.GONE)
        textView.setTextColor(-5026997)
        // Live-region mode 1 is polite, so accessibility services announce the error text when it
        // changes.
        textView.setAccessibilityLiveRegion(1)
        content.addView(textView)
    }

    fun currentContext(): Context = dialog.getContext()

    /**
     * This is ignored while dismissing. It pops the last PanelState and restores its fields, or
     * dismisses the dialog when the stack is empty. Fields outside PanelState, such as
     * renameTarget, selectedPlace, matchedPlaces, rawCandidates and useRawLabel, keep their
     * current values.
     */
    fun goBack() {
        if (dialog.dismissing) return
        hideKeyboard()
        cancelLocating()
        // Any running request is cancelled before the restore, so a late result cannot land on the
        // screen being returned to.
        val pop = if (stateStack.isEmpty()) null else
            stateStack.removeAt(stateStack.lastIndex)
        if (pop == null) {
            dialog.dismiss()
            return
        }
        mode = pop.mode
        currentLocation = pop.location
        searchQuery = pop.searchQuery
        addressInput = pop.addressInput
        nameInput = pop.nameInput
        manualMode = pop.manualMode
        nameEdited = pop.nameEdited
        addressStatus = pop.addressStatus
        candidates = pop.candidates
        failure = pop.failure
        renderContent()
    }

    /**
     * The keyboard is hidden through the decor view's window token, and focus is cleared so the
     * field does not reopen it.
     */
    fun hideKeyboard() {
        val inputManager = currentContext().getSystemService(
            InputMethodManager::class.java
        )
        val windowToken = dialog.getWindow()?.getDecorView()?.getWindowToken()
        inputManager.hideSoftInputFromWindow(windowToken, 0)
        dialog.getWindow()?.getDecorView()?.clearFocus()
    }

    /**
     * This builds the HISTORY placeholder. It shows a spinner while loading, a tilted tile with an
     * icon when no places exist, a title, an empty-state hint, and a retry or clear-results action
     * depending on the state.
     */
    fun buildHistoryState(): LinearLayout {
        val layout = LinearLayout(currentContext())
        layout.setOrientation(1)
        layout.setGravity(Gravity.CENTER)
        // The empty state gets 208dp to fit its illustration and hint. Every other state gets
        // 128dp.
        val minH = if (loading || failed || !places.isEmpty()) 128 else 208
        layout.setMinimumHeight(AppUtils.dpToPx(minH))
        layout.setPadding(
            AppUtils.dpToPx(8), AppUtils.dpToPx(10),
            AppUtils.dpToPx(8), AppUtils.dpToPx(18)
        )
        if (loading) {
            val progressBar = ProgressBar(layout.getContext())
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors.secondaryText))
            val barParams = LinearLayout.LayoutParams(
                AppUtils.dpToPx(24), AppUtils.dpToPx(24)
            )
            barParams.bottomMargin = AppUtils.dpToPx(16)
            layout.addView(progressBar, barParams)
        } else if (!failed && places.isEmpty()) {
            val frameLayout = FrameLayout(layout.getContext())
            val view = View(layout.getContext())
            view.setBackground(dialog.createButtonBackground(colors.surface, 16))
            view.setRotation(-9.0f)
            frameLayout.addView(
                view,
                FrameLayout.LayoutParams(AppUtils.dpToPx(50), AppUtils.dpToPx(52), 17)
            )
            frameLayout.addView(
                createIcon(2131231192),
                FrameLayout.LayoutParams(AppUtils.dpToPx(28), AppUtils.dpToPx(28), 17)
            )
            val frameParams = LinearLayout.LayoutParams(
                AppUtils.dpToPx(62), AppUtils.dpToPx(60)
            )
            frameParams.bottomMargin = AppUtils.dpToPx(18)
            layout.addView(frameLayout, frameParams)
        }
        // The title is chosen in order: loading, then failed, then empty, then a title for when
        // places exist. The text size is larger only when places is empty.
        val titleRes = if (loading) 2131952051 else if (failed) 2131952790 else if (places.isEmpty()) 2131952800 else 2131952802
        val title = activity.getString(titleRes)
        val textView = createText(title, if (places.isEmpty()) 15.0f else 13.0f, false)
        textView.setGravity(Gravity.CENTER)
        textView.setTag("locationHistoryStateTitle")
        layout.addView(textView, LinearLayout.LayoutParams(-1, -2))
        if (!loading && !failed && places.isEmpty()) {
            val emptyHint = activity.getString(2131952801)
            val textView2 = createText(emptyHint, 12.0f, true)
            textView2.setGravity(Gravity.CENTER)
            textView2.setMaxWidth(AppUtils.dpToPx(235))
            textView2.setLineSpacing(AppUtils.dpToPx(5).toFloat(), 1.0f)
            val descParams = LinearLayout.LayoutParams(-2, -2)
            descParams.topMargin = AppUtils.dpToPx(7)
            layout.addView(textView2, descParams)
        }
        when {
            loading -> {}
            // The retry action (kind 9) appears only after a failed load. The clear-results action
            // (kind 10) appears only when places exist.
            failed -> {
                val retryLabel = activity.getString(2131952806)
                val textView3 = createActionRow(retryLabel, "locationHistoryRetry", null, false, StyleEditorAction(this, 9))
                layout.addView(textView3)
            }
            !places.isEmpty() -> {
                val clearLabel = activity.getString(2131952755)
                val textView3 = createActionRow(clearLabel, "locationClearResults", null, false, StyleEditorAction(this, 10))
                layout.addView(textView3)
            }
        }
        return layout
    }

    /**
     * This builds a 44dp-capable frame with a centered 18dp icon. The description becomes its
     * content description, since the icon itself is hidden from accessibility.
     */
    fun createIconButton(
        iconRes: Int, description: String, tag: String, onClick: () -> Unit
    ): FrameLayout {
        val button = FrameLayout(currentContext())
        button.setTag(tag)
        button.setContentDescription(description)
        button.setFocusable(true)
        button.setEnabled(true)
        setTouchFeedback(button)
        val size = AppUtils.dpToPx(18)
        button.addView(createIcon(iconRes), FrameLayout.LayoutParams(size, size, 17))
        button.setOnClickListener(ActionClickListener(this, onClick, 3))
        return button
    }

    /**
     * Icons are tinted secondaryText and excluded from accessibility. Every row that uses them
     * sets its own content description.
     */
    fun createIcon(iconRes: Int): ImageView {
        val imageView = ImageView(currentContext())
        imageView.setImageResource(iconRes)
        imageView.setColorFilter(colors.secondaryText)
        imageView.setImportantForAccessibility(2)
        return imageView
    }

    /**
     * This picks the first usable snapshot. The first candidate is renameTarget's position on
     * RENAME, or currentLocation's in MANUAL editing, or none otherwise. The view model's fresh
     * snapshot is tried next. A candidate counts as usable when distanceBetween returns non-null
     * for it measured against itself.
     */
    fun resolveSnapshot(): LocationSnapshot? {
        val target = if (mode == DiaryScreen.RENAME) {
            renameTarget?.position
        } else if (!manualMode) {
            null
        } else {
            currentLocation?.position
        }
        for (snapshot in listOfNotNull(target, locationViewModel.scopedLauncher.getFreshSnapshot())) {
            if (DiaryUtils.distanceBetween(snapshot, snapshot) != null) {
                return snapshot
            }
        }
        return null
    }

    /**
     * Secondary text uses secondaryText, and all other text uses the primary text color. The
     * dialog creates the label itself.
     */
    fun createText(text: String, size: Float, secondary: Boolean): TextView {
        val color = if (secondary) colors.secondaryText else colors.text
        return dialog.createLabel(text, color, size)
    }

    /**
     * Any earlier load is cancelled first, so only one loadSavedPlaces runs. The flags are set
     * before launching, so a render in between shows the loading state.
     */
    fun startLoading() {
        loadJob?.cancel()
        loading = true
        failed = false
        loadJob = activity.lifecycleScope.launch {
            loadSavedPlaces(this@LocationPickerPanel)
        }
    }

    /**
     * This appends a centered indeterminate horizontal bar under a message. The message depends on
     * whether an existing snapshot is being resolved.
     */
    fun showLoading() {
        val layout = LinearLayout(currentContext())
        layout.setOrientation(1)
        layout.setGravity(Gravity.CENTER)
        layout.setMinimumHeight(AppUtils.dpToPx(128))
        layout.setTag("locationLoading")
        val messageRes = if (fastLocation) 2131952740 else 2131952770
        val textView = createText(activity.getString(messageRes), 13.0f, false)
        textView.setGravity(Gravity.CENTER)
        layout.addView(textView)
        val progressBar = ProgressBar(
            currentContext(), null, android.R.attr.progressBarStyleHorizontal
        )
        progressBar.setIndeterminate(true)
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(colors.secondaryText))
        val barParams = LinearLayout.LayoutParams(
            AppUtils.dpToPx(72), AppUtils.dpToPx(4)
        )
        barParams.topMargin = AppUtils.dpToPx(17)
        layout.addView(progressBar, barParams)
        dialog.scrollContent.addView(layout, LinearLayout.LayoutParams(-1, -2))
    }

    /**
     * Filled rows get a surface background, 13sp primary text and up to 220dp of text width. Plain
     * rows are transparent, with 11sp secondary text capped at 100dp. Every row is at least 44 by
     * 44 dp and reads its label as its description.
     */
    fun createActionRow(
        label: String, tag: String, iconRes: Int? = null,
        filled: Boolean = false, onClick: () -> Unit
    ): LinearLayout {
        val layout = LinearLayout(currentContext())
        layout.setTag(tag)
        layout.setGravity(Gravity.CENTER)
        layout.setMinimumWidth(AppUtils.dpToPx(44))
        layout.setMinimumHeight(AppUtils.dpToPx(44))
        layout.setFocusable(true)
        layout.setClickable(true)
        layout.setEnabled(true)
        layout.setPadding(AppUtils.dpToPx(8), AppUtils.dpToPx(4), AppUtils.dpToPx(8), AppUtils.dpToPx(4))
        layout.setBackground(
            if (filled)
                dialog.createButtonBackground(colors.surface, 10)
            else null
        )
        setTouchFeedback(layout)
        if (iconRes != null) {
            val imageView = createIcon(iconRes)
            val iconParams = LinearLayout.LayoutParams(
                AppUtils.dpToPx(14), AppUtils.dpToPx(14)
            )
            iconParams.setMarginEnd(AppUtils.dpToPx(5))
            layout.addView(imageView, iconParams)
        }
        val textView = createText(label, if (filled) 13.0f else 11.0f, !filled)
        textView.setMaxWidth(AppUtils.dpToPx(if (filled) 220 else 100))
        textView.setGravity(Gravity.CENTER)
        layout.addView(textView, LinearLayout.LayoutParams(-2, -2))
        layout.setContentDescription(label)
        layout.setOnClickListener(ActionClickListener(this, onClick, 0))
        return layout
    }

    /**
     * The current state is pushed before anything changes, so goBack returns to exactly the screen
     * that was left. text seeds addressInput on MANUAL and searchQuery on HISTORY. editing sets
     * manualMode on MANUAL.
     */
    fun changeMode(target: DiaryScreen, text: String = "", editing: Boolean = false) {
        hideKeyboard()
        stateStack.add(PanelState(
            mode, currentLocation, searchQuery, addressInput, nameInput,
            manualMode, nameEdited, addressStatus, candidates, failure
        ))
        // cancelLocating runs after the push, so the saved state keeps the candidates and failure
        // that were showing.
        cancelLocating()
        mode = target
        failure = null
        if (target == DiaryScreen.MANUAL) {
            // Opening MANUAL resets the view model's scopedLauncher before the form is drawn.
            locationViewModel.scopedLauncher.reset()
        }
        if (target == DiaryScreen.MANUAL) {
            addressInput = text
            manualMode = editing
            if (!editing) {
                nameEdited = false
            }
        }
        if (target == DiaryScreen.HISTORY) {
            searchQuery = text
            historyLimit = 20
        }
        if (target == DiaryScreen.CURRENT) {
            // CURRENT returns here because requestLocation renders its own spinner.
            requestLocation()
            return
        }
        renderContent()
    }

    /**
     * This starts a location lookup for CURRENT. With useDeviceSnapshot it resolves the view
     * model's fresh snapshot. With useCurrent it re-resolves currentLocation's position when its
     * coordinates are valid. Otherwise it asks the provider for a new fix. In every case it first
     * cancels, takes the new requestId, resets scopedLauncher, clears candidates and failure, and
     * shows the spinner.
     */
    fun requestLocation(useCurrent: Boolean = false, useDeviceSnapshot: Boolean = false) {
        val current = currentLocation?.takeIf {
            useCurrent && it.position?.hasValidCoordinates == true
        }
        val viewModel = locationViewModel
        // The snapshot is read before scopedLauncher.reset() runs below.
        val snapshot = when {
            useDeviceSnapshot -> viewModel.scopedLauncher.getFreshSnapshot()
            current != null -> current.position
            else -> null
        }
        cancelLocating()
        val id = requestId
        viewModel.scopedLauncher.reset()
        locating = true
        fastLocation = snapshot != null
        failure = null
        candidates = emptyList()
        renderContent()
        val provider = DeviceLocationProvider.obtain(activity)
        locationProvider = provider
        val resultHandler = LocationResultHandler(id, this, useDeviceSnapshot, current)
        // An existing snapshot skips the device fix. Invalid coordinates fail at once with
        // UNAVAILABLE. Valid ones run resolveSnapshotAddress in the provider's scope, and that job
        // is stored as locationJob.
        if (snapshot != null) {
            provider.cancelRequest()
            provider.callback = resultHandler
            if (!snapshot.hasValidCoordinates) {
                provider.deliverResult(null, DeviceLocationProvider.Failure.UNAVAILABLE)
                return
            }
            provider.locationJob = provider.lifecycleScope.launch {
                resolveSnapshotAddress(provider, snapshot)
            }
            return
        }
        // Without a snapshot, the provider is asked for a new location with the same handler.
        provider.requestLocation(true, resultHandler)
    }

    companion object {
        /** Java callers' requestLocation with every argument defaulted ([defaults] is the mask). */
        @JvmStatic
        fun requestLocation(panel: LocationPickerPanel, @Suppress("UNUSED_PARAMETER") defaults: Int) = panel.requestLocation()

        /** [LocationPickerPanel.changeMode] with defaults: bit 2 of [defaults] keeps the text empty, bit 4 editing off. */
        @JvmStatic
        fun changeMode(panel: LocationPickerPanel, target: DiaryScreen, text: String?, defaults: Int) =
            panel.changeMode(target, if (defaults and 2 != 0) "" else text.orEmpty(), false)

        /**
         * This removes deleted place uuids from the current and editing locations, from every
         * saved PanelState, and from the candidate, raw-candidate and choice lists. It does
         * nothing for an empty set.
         */
        fun removeDeletedPlaces(panel: LocationPickerPanel, removedIds: Set<String>) {
            if (removedIds.isEmpty()) {
                return
            }
            if (panel.currentLocation?.placeUuid in removedIds) {
                panel.currentLocation = null
            }
            if (panel.editingLocation?.placeUuid in removedIds) {
                panel.editingLocation = null
            }
            val stack = panel.stateStack
            for (index in stack.indices) {
                val state = stack[index]
                val location = state.location
                // A saved state keeps its location only when that location exists and its uuid was
                // not deleted. Its candidates are filtered the same way.
                val keptLocation = if (location == null || location.placeUuid in removedIds) null else location
                stack[index] = state.copy(
                    location = keptLocation,
                    candidates = state.candidates.filter { candidate ->
                        candidate.placeUuid !in removedIds
                    }
                )
            }
            panel.candidates = panel.candidates.filter { candidate ->
                candidate.placeUuid !in removedIds
            }
            panel.rawCandidates = panel.rawCandidates.filter { candidate ->
                candidate.placeUuid !in removedIds
            }
            panel.matchedPlaces = panel.matchedPlaces.filter { namedPlace -> !removedIds.contains(namedPlace.placeUuid) }
            val screen = panel.mode
            val shownId = if (screen == DiaryScreen.RENAME) panel.renameTarget?.placeUuid
            else if (screen == DiaryScreen.MORE || screen == DiaryScreen.DELETE) panel.selectedPlace?.placeUuid
            else null
            // This applies only when the shown RENAME, MORE or DELETE screen belongs to a removed
            // place and the dialog is not dismissing. goBack runs once, then again while the
            // restored screen is MORE or DELETE, stopping once the stack is empty. Example: a
            // stack of HOME, HISTORY and MORE under DELETE comes back to HISTORY.
            if (!panel.dialog.dismissing && shownId in removedIds) {
                // Leave every screen that still shows the removed place
                do {
                    panel.goBack()
                    if (stack.isEmpty()) return
                } while (panel.mode == DiaryScreen.MORE || panel.mode == DiaryScreen.DELETE)
            }
        }

        /**
         * This updates only the saved PanelState entries. Each saved location or candidate with
         * the renamed uuid gets the new name, so goBack never restores the old one. It returns at
         * once when renamed has no uuid.
         */
        fun renamePlaceEverywhere(panel: LocationPickerPanel, renamed: LocationSelection) {
            val placeId = renamed.placeUuid ?: return
            val stack = panel.stateStack
            for (index in stack.indices) {
                val state = stack[index]
                val name = renamed.name
                val location = state.location
                val updatedLocation = if (location != null) {
                    if (location.placeUuid == placeId) location.copy(name = name) else location
                } else {
                    null
                }
                stack[index] = state.copy(
                    location = updatedLocation,
                    candidates = state.candidates.map { candidate ->
                        if (candidate.placeUuid == placeId) candidate.copy(name = name) else candidate
                    }
                )
            }
        }

        /**
         * The error text goes into the screen's locationFormError view when one exists. Screens
         * without that view show it as a toast instead.
         */
        fun showFormError(panel: LocationPickerPanel) {
            val view: TextView? = panel.dialog.scrollContent.findViewWithTag("locationFormError")
            if (view != null) {
                view.setText(2131952819)
                view.setVisibility(View.VISIBLE)
                return
            }
            val message = panel.activity.getString(2131952819)
            ToastHelper.showInfo(message, false)
        }

        @JvmStatic
        fun isUnnamedFix(location: LocationSelection?): Boolean {
            if (location != null) {
                val position = location.position
                if (position != null && position.hasValidCoordinates && location.displayName == null) {
                    return true
                }
            }
            return false
        }

        /**
         * This returns true when the normalized query is empty, or when it occurs in the
         * normalized display name, or in the normalized formatted address, where a missing address
         * counts as empty. Example: a query found only in a place's street address still matches.
         */
        fun matchesQuery(namedPlace: NamedPlace, query: String): Boolean {
            val normalized = app.common.AppUtils.normalizeKey(query)
            if (normalized.length != 0 &&
                !app.common.AppUtils.normalizeKey(namedPlace.displayName).contains(normalized, false)
            ) {
                val address = namedPlace.position.formattedAddress
                if (!app.common.AppUtils.normalizeKey(address ?: "").contains(normalized, false)) {
                    return false
                }
            }
            return true
        }
    }
}
