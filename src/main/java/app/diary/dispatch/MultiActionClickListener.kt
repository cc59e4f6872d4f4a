/*
 * Routes one click to one of several unrelated actions chosen by the integer mode, casting the
 * four constructor slots to whatever types that mode expects. Mode 0 applies a photo wall date
 * range. Mode 2 builds and shows a bottom sheet for mapping a source mood to an existing or newly
 * drafted mood, and attaches a mode 3 instance to its confirm button; mode 3 commits that choice.
 * Modes 4 and 5 map a source tag to an existing tag or to a new draft, and every other mode
 * forwards a comment click. Selection state passes between the sheet, its adapter handler and the
 * confirm listener through Ref holders, so the confirm click reads whatever was selected last.
 */
package app.diary.dispatch

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.MoodDraftExisting
import app.dialog.MoodSelectionHandler
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.TagDraftExisting
import app.backup.thirdparty.ThirdPartyImportMoodAdapter
import app.backup.thirdparty.ThirdPartyMoodDraft
import app.backup.thirdparty.ThirdPartyTagDraft
import app.binding.ViewBindingHolder
import app.diary.model.MoodInfo
import androidx.work.impl.model.dpToPx
import app.function.IndexedLambda
import app.mood.MoodData
import mood.loader.MoodLoaderManager
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.BottomSheetShowListener
import com.lp.diary.time.lock.feature.backup.DismissClickListener
import com.lp.diary.time.lock.feature.backup.MoodPickerOption
import app.diary.dispatch.MappingKeyFilter as TagMappingKeyFilter
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * The slots have no fixed meaning: owner, for example, is a LongRef in mode 0, a BottomSheetDialog
 * in mode 2 and an EditText in mode 5. A slot whose value lacks the type its mode casts to fails
 * with a ClassCastException.
 */
class MultiActionClickListener(
    private val owner: Any?,
    private val view: Any?,
    private val data: Any?,
    private val dialog: Any?,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Here owner holds the chosen start and view holds the chosen end, both LongRefs
                // read at click time, so they reflect any change made to them before the click.
                val holder = owner as Ref.LongRef
                val endRef = view as Ref.LongRef
                val activity = data as PhotoWallActivity
                val dialog = dialog as Dialog

                // When the chosen start lies after the end, the end is recomputed from the start
                // with getMonthEndMillis; equal values are left as they are.
                if (holder.element > endRef.element) {
                    endRef.element = PhotoWallActivity.Companion.getMonthEndMillis(holder.element)
                }
                // Both bounds are written before reloadPhotos so the reload uses the new range,
                // and the dialog closes only after that.
                activity.startTime = holder.element
                activity.endTime = endRef.element
                activity.reloadPhotos()
                dialog.dismiss()
            }

            // owner is dismissed first, so the earlier sheet closes before either the mood picker
            // or the no-options message appears.
            2 -> {
                (owner as BottomSheetDialog).dismiss()
                val activity = view as ThirdPartyImportFlowActivity
                val tags = dialog as ArrayList<ThirdPartyMoodDraft>
                val text = data as String

                // The picker is shown when there is at least one existing mood or one drafted
                // mood; with neither, showNoMoodOptions(text) runs instead.
                if (activity.viewModel.existingMoods.isNotEmpty() || tags.isNotEmpty()) {
                    // Existing moods come first in the list; the third MoodPickerOption argument
                    // is the negation of MoodLoaderManager.containsMood for that uuid.
                    val existing = activity.viewModel.existingMoods.map {
                        MoodPickerOption(
                            it.toDisplayItem(),
                            MoodDraftExisting(it.uuid, it.getDisplayName(null)),
                            !MoodLoaderManager.containsMood(it.uuid)
                        )
                    }
                    // Each draft becomes a MoodData using the shared fill and stroke face icons,
                    // paired with a MoodDraftCreate and a third argument of true.
                    val newMood = tags.map {
                        MoodPickerOption(
                            MoodData(
                                it.id,
                                it.name,
                                it.colorValue,
                                MoodLoaderManager.fillFaceIcon,
                                MoodLoaderManager.strokeFaceIcon,
                                it.score,
                                it.iconName
                            ),
                            MoodDraftCreate(it),
                            true
                        )
                    }
                    // At most 80 options are kept, and existing moods fill the list first, so with
                    // 70 existing moods only the first 10 drafts remain.
                    val options = (existing + newMood).take(80)
                    // The layout is inflated without a parent; the params set further down supply
                    // its layout inside the sheet.
                    val sheetView = activity.layoutInflater.inflate(2131558537, null, false)
                    // Id of the first required view that could not be found
                    var missingId = 2131362191
                    // Every lookup must succeed. missingId is set to the id about to be looked up,
                    // so when a lookup yields null the block returns null and the exception names
                    // that view's resource.
                    val sheetBinding = run bind@{
                        val closeButton = D1_2.n<MaterialButton>(2131362191, sheetView) ?: return@bind null
                        missingId = 2131362231
                        val confirmButton = D1_2.n<MaterialButton>(2131362231, sheetView) ?: return@bind null
                        missingId = 2131362351
                        val titleView = D1_2.n<TextView>(2131362351, sheetView) ?: return@bind null
                        missingId = 2131362610
                        val handleView = D1_2.n<View>(2131362610, sheetView) ?: return@bind null
                        missingId = 2131363065
                        val recyclerView = D1_2.n<RecyclerView>(2131363065, sheetView) ?: return@bind null
                        // The root is cast directly rather than looked up, so a root that is not a
                        // LinearLayout throws ClassCastException; the same view is stored as both
                        // root and cardLayout.
                        val rootLayout = sheetView as LinearLayout
                        missingId = 2131363398
                        val scrollHintView = D1_2.n<TextView>(2131363398, sheetView) ?: return@bind null
                        missingId = 2131363496
                        val sourceLayout = D1_2.n<LinearLayout>(2131363496, sheetView) ?: return@bind null
                        missingId = 2131363497
                        val sourceLabelView = D1_2.n<TextView>(2131363497, sheetView) ?: return@bind null
                        missingId = 2131363498
                        val sourceNameView = D1_2.n<TextView>(2131363498, sheetView) ?: return@bind null
                        missingId = 2131363638
                        val subtitleView = D1_2.n<TextView>(2131363638, sheetView) ?: return@bind null
                        val holder = ViewBindingHolder(0)
                        holder.root = rootLayout
                        holder.closeButton = closeButton
                        holder.confirmButton = confirmButton
                        holder.titleView = titleView
                        holder.handleView = handleView
                        holder.recyclerView = recyclerView
                        holder.cardLayout = rootLayout
                        holder.scrollHintView = scrollHintView
                        holder.sourceLayout = sourceLayout
                        holder.sourceLabelView = sourceLabelView
                        holder.sourceNameView = sourceNameView
                        holder.subtitleView = subtitleView
                        // The source label gets a fixed string resource, and the source name shows
                        // the source mood text this click was built for.
                        sourceLabelView.setText(2131953846)
                        sourceNameView.text = text
                        holder
                    } ?: throw NullPointerException(
                        "Missing required view with ID: " + sheetView.resources.getResourceName(missingId)
                    )

                    // The current mapping for this source text preselects the first option whose
                    // draft equals it under ==; with no mapping, or no equal draft, nothing is
                    // selected.
                    val moodDraft = activity.viewModel.moodMappings[text]
                    val selectedRef = Ref.ObjectRef<MoodPickerOption>()
                    selectedRef.element = options.firstOrNull { it.draft == moodDraft }
                    val confirmButton = sheetBinding.confirmButton as MaterialButton
                    // Confirm stays disabled and dimmed to 0.45 alpha until an option is selected.
                    confirmButton.isEnabled = selectedRef.element != null
                    confirmButton.alpha = if (selectedRef.element == null) 0.45f else 1.0f
                    val sheet = BottomSheetDialog(activity)
                    val adapterRef = Ref.ObjectRef<ThirdPartyImportMoodAdapter>()
                    // adapterRef is handed to MoodSelectionHandler while its element is still
                    // unset; it is filled once the adapter constructor returns, so the handler can
                    // reach the adapter only after that.
                    adapterRef.element= ThirdPartyImportMoodAdapter(
                        ArrayList(options.map{it.mood}),
                        selectedRef.element?.mood?.id ?: "",
                        MoodSelectionHandler(options, activity, sheet, selectedRef, adapterRef, sheetBinding)
                    )

                    // Four columns per row: more than 8 options means more than two rows, which
                    // turns on both the scroll bar and the scroll hint.
                    val layoutManager = GridLayoutManager(activity, 4)
                    val moodList = sheetBinding.recyclerView as RecyclerView
                    moodList.layoutManager = layoutManager
                    moodList.adapter = adapterRef.element!!
                    moodList.itemAnimator = null
                    moodList.isVerticalScrollBarEnabled = options.size > 8
                    val scrollHint = sheetBinding.scrollHintView as TextView
                    scrollHint.visibility =
                        if (options.size > 8) View.VISIBLE else View.GONE
                    // Scrolls to the preselected option's position, found by mood id; an index of
                    // -1 is skipped.
                    selectedRef.element?.let {
                        val index = options.indexOfFirst { option -> option.mood.id == it.mood.id }
                        if (index >= 0) {
                            moodList.scrollToPosition(index)
                        }
                    }
                    // Colours come from the transition manager's current theme when it is a
                    // ThemeColors, otherwise from ThemeManager.
                    val cardColors =
                        ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.currentTheme
                    val card = sheetBinding.cardLayout as LinearLayout
                    // The card background is a rounded rectangle in textColor with corner radius
                    // dpToPx(26), plus an elevation of dpToPx(16).
                    GradientDrawable().apply {
                        setColor(cardColors.textColor)
                        cornerRadius = activity.dpToPx(26).toFloat()
                    }.let(card::setBackground)
                    card.elevation = activity.dpToPx(16).toFloat()
                    GradientDrawable().apply {
                        // The handle uses navColor with alpha 140 of 255, about 55 percent
                        // opacity.
                        setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(cardColors.navColor, 140))
                        cornerRadius = activity.dpToPx(3).toFloat()
                    }.let((sheetBinding.handleView as View)::setBackground)
                    (sheetBinding.titleView as TextView).setTextColor(cardColors.subtitleColor)
                    val actionTint = ColorStateList.valueOf(cardColors.dayTextColor)
                    val closeButton = sheetBinding.closeButton as MaterialButton
                    closeButton.backgroundTintList = actionTint
                    closeButton.iconTint =
                        ColorStateList.valueOf(cardColors.subtitleColor)
                    GradientDrawable().apply {
                        setColor(cardColors.dayTextColor)
                        cornerRadius = activity.dpToPx(16).toFloat()
                    }.let {
                            (sheetBinding.sourceLayout as LinearLayout).background=it
                    }
                    (sheetBinding.sourceLabelView as TextView).setTextColor(cardColors.outlineColor)
                    (sheetBinding.sourceNameView as TextView).setTextColor(cardColors.subtitleColor)
                    (sheetBinding.subtitleView as TextView).setTextColor(cardColors.subtitleColor)
                    scrollHint.setTextColor(cardColors.outlineColor)
                    confirmButton.backgroundTintList= ColorStateList.valueOf(cardColors.baseColor)
                    confirmButton.setTextColor(cardColors.rippleColor)
                    ThirdPartyImportFlowActivity.applyPressScale(closeButton, 0.94f);ThirdPartyImportFlowActivity.applyPressScale(confirmButton, 0.97f)
                    closeButton.setOnClickListener (DismissClickListener(sheet, 1))
                    // The confirm listener is a mode 3 instance holding the same selectedRef, so
                    // it commits whatever the selection handler last stored there.
                    confirmButton.setOnClickListener(MultiActionClickListener(selectedRef, activity, text, sheet, 3))
                    // Height is the smaller of screen height minus dpToPx(104) and dpToPx(660); if
                    // dpToPx gives 3 px per unit on a 2400 px screen, that is min(2400 - 312,
                    // 1980) = 1980.
                    val sheetHeight = min(
                        activity.resources.displayMetrics.heightPixels - activity.dpToPx(104),
                        activity.dpToPx(660)
                    )
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight
                    ).apply {
                        marginStart = activity.dpToPx(12)
                        marginEnd = activity.dpToPx(12)
                        bottomMargin = activity.dpToPx(12)
                    }
                    (sheetBinding.root as LinearLayout).apply {
                        layoutParams = params
                        // The layout params are set before setContentView, so the computed height
                        // and the 12-unit margins apply to the sheet content.
                        sheet.setContentView(this)
                    }
                    // The show listener is attached before show(), so it is in place for this
                    // showing.
                    sheet.setOnShowListener (BottomSheetShowListener(sheet,1))
                    sheet.show()
                } else {
                    activity.showNoMoodOptions(text)
                }
                    }

            // Commits the selection shared with the mode 2 sheet; with nothing selected, the click
            // does nothing and the sheet stays open.
            3 -> {
                val optionRef = owner as Ref.ObjectRef<MoodPickerOption>

                val activity = view as ThirdPartyImportFlowActivity
                val text = data as String
                val dialog = dialog as BottomSheetDialog

                val clickedOption = optionRef.element
                if (clickedOption != null) {
                    val state = activity.viewModel
                    // The map entry for this source text is replaced, then the sheet is dismissed
                    // and the mappings are re-rendered.
                    state.moodMappings[text] = clickedOption.draft
                    dialog.dismiss()
                    activity.renderMoodMappings()
                }
            }

            4 -> {
                // Only a match after normalization counts: the typed text is normalized and
                // compared with each existing tag's normalized name.
                val text = (view as AutoCompleteTextView).text.toString()
                val activity = owner as ThirdPartyImportFlowActivity
                val existingData = data as String
                val dialog = dialog as androidx.appcompat.app.AlertDialog

                val normalizedText = ThirdPartyImportFlowActivity.normalizeName(text)
                val candidates = activity.viewModel.existingTags.filter {
                    ThirdPartyImportFlowActivity.normalizeName(it.name) == normalizedText
                }
                // Exactly one match maps the source tag key to that tag. None or several, for
                // example two tags whose names normalize alike, shows a warning and leaves the
                // dialog open.
                when (candidates.size) {
                    1 -> {
                        val target = candidates.first()
                        activity.viewModel.tagMappings[existingData] = TagDraftExisting(target.uuid, target.name)
                        dialog.dismiss()
                        activity.renderTagMappings()
                    }

                    else -> ToastHelper.showWarn(androidx.work.impl.model.f.k(R.string.tag_import_candidate_required_hint), true)
                }
            }

            5 -> {
                // The new tag name is trimmed before validation and storage.
                val name = (owner as EditText).text.toString().trim()
                val activity = view as ThirdPartyImportFlowActivity
                val text = data as String
                val dialog = dialog as androidx.appcompat.app.AlertDialog

                when {
                    ThirdPartyImportFlowActivity.isValidTagName(name) -> {
                        // Reuse a tag already created for another mapping with the same normalized name
                        val matched = activity.viewModel.tagMappings.entries.asSequence()
                            .filter(TagMappingKeyFilter(text, 0))
                            .mapNotNull(IndexedLambda(25))
                            .firstOrNull {
                                // Mapping entries passing TagMappingKeyFilter(text, 0) are mapped
                                // by IndexedLambda(25) with nulls dropped, each examined result is
                                // cast to ThirdPartyTagDraft, and the first with an equal
                                // normalized name is reused; with no match, a fresh draft with the
                                // typed name is created.
                                ThirdPartyImportFlowActivity.normalizeName((it as ThirdPartyTagDraft).name) ==
                                        ThirdPartyImportFlowActivity.normalizeName(name)
                            } as ThirdPartyTagDraft?
                        activity.viewModel.tagMappings[text] = TagDraftCreate(matched ?: ThirdPartyTagDraft(name))
                        // The dialog closes only on a valid name, after the mapping is stored.
                        dialog.dismiss()
                        activity.renderTagMappings()
                    }

                    else -> {
                        // For an invalid name, the message is chosen in order: empty first, then
                        // longer than 44 characters, otherwise a general invalid message; the
                        // dialog stays open.
                        ToastHelper.showWarn(
                            when {
                                name.isEmpty() -> androidx.work.impl.model.f.k(R.string.tag_import_name_empty)
                                name.length > 44 -> {
                                    androidx.work.impl.model.f.k(R.string.tag_import_name_too_long)
                                }

                                else ->androidx.work.impl.model.f.k(R.string.tag_import_name_invalid)
                            },
                            true
                        )
                    }
                }
            }

            else -> {
                // Any mode not handled above, including 1, lands here, and view must be a Diary;
                // if the footer has no listener, nothing happens.
                val footerView= owner as DiaryReviewCardFooterView
                val comment = data as DiaryComment
                val mentionView= dialog as LinearLayout

                footerView.commentActionListener?.onCommentClick(view as Diary, comment, mentionView)
            }
        }
    }
}

// The option's mood and where the source mood goes.
private val MoodPickerOption.mood: MoodData get() = data
/**
 * The draft is compared with == against the stored mapping to find the preselected option.
 */
private val MoodPickerOption.draft get() = mapping

// A new mood drafted from the source, in MoodData's argument order: its uuid is the id, then the
// core file name (third argument) and the colour (last argument).
private val ThirdPartyMoodDraft.id: String get() = uuid
private val ThirdPartyMoodDraft.colorValue: String get() = coreFileName
private val ThirdPartyMoodDraft.iconName: String get() = moodColor

/**
 * The uuid serves as the id for picking the adapter's selected item and the preselected option's
 * scroll position.
 */
private val MoodData.id: String get() = uuid
