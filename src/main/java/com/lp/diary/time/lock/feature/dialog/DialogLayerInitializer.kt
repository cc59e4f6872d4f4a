/*
 * Bundles five unrelated callbacks into one function object whose kind field fixes the meaning of
 * the five stored values and of the argument. Kind 0 handles a yes/no answer by clearing
 * AppDialogs.initialized and, on true, running diarySaveCoroutine on a fresh IO scope. Kind 1,
 * which the secondary constructor selects, lays out a dialog with a head card, a name field,
 * themed labels and an icon grid. Kind 2 moves a card highlight, kind 3 refreshes a timeline
 * background section, and any other kind toggles a topic item in the view model.
 */
package com.lp.diary.time.lock.feature.dialog

import kotlinx.coroutines.launch
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeManager
import com.drake.brv.layoutmanager.HoverGridLayoutManager
import com.google.android.gms.internal.measurement.x1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.topic.TemplateTopicViewModel
import com.lp.diary.time.lock.feature.topic.TopicFragment
import com.lp.diary.time.lock.feature.topic.TopicItemInfo
import app.util.Helpers
import kotlin.jvm.internal.Ref
import kotlin.Unit
import app.mine.HeadIconData
import per.goweii.layer.dialog.DialogLayer
import com.drake.brv.utils.setup
import app.theme.ThemeColors
import app.theme.transition.ThemeTransitionManager
import app.common.util.ColorResolver

class DialogLayerInitializer(
    val context: Any?,
    val text: Any?,
    val layer: Any?,
    val ref: Any?,
    val extra: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Reorders its arguments into the primary constructor, so the activity lands in context and
     * the name text in text, as kind 1 reads them.
     */
    constructor(
        text: String?,
        context: Activity,
        layer: DialogLayer,
        ref: Ref.ObjectRef<*>,
        extra: Ref.ObjectRef<*>,
    ) : this(context, text, layer, ref, extra, 1)

    // kind selects which callback this instance serves; the stored values are read accordingly
    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> {
                // For kind 0, context is the activity, text and layer are strings, ref is the
                // exception and extra is the diary handed to the save coroutine.
                val activity = context as AppCompatActivity
                val text = text as String
                val title = layer as String
                val error = ref as Exception
                val diary = extra as Diary
                val result = p0 as Boolean
                // Cleared before the answer is checked, so a false answer resets it too.
                AppDialogs.initialized = false
                if (result) {
                    val io = kotlinx.coroutines.Dispatchers.IO
                    val job = kotlinx.coroutines.Job()
                    // The scope has its own Job and is not tied to the activity lifecycle, so the
                    // save keeps running after the activity finishes.
                    kotlinx.coroutines.CoroutineScope(job.plus(io)).launch { diarySaveCoroutine(diary, activity, error, text, title) }
                }
            }
            1 -> {
                val dialog = p0 as DialogLayer
                val circleTextView = (
                    Helpers.findDialogView(
                        dialog, "null cannot be cast to non-null type android.view.ViewGroup",
                    ) as ViewGroup
                ).findViewById<MaterialCardView>(R.id.iv_head_img)
                val marginLayoutParams = circleTextView.getLayoutParams()
                val it: Activity = context as Activity
                val density = it.getResources().getDisplayMetrics().density
                // Width is the smaller of 320 dp and the screen width minus 32 dp: at density 3 on
                // a 1080 px screen that is min(960, 984) = 960 px, and on a 900 px screen it
                // becomes 804 px.
                marginLayoutParams.width = Math.min((density * 320).toInt(), it.getResources().getDisplayMetrics().widthPixels - (density * 32).toInt())
                circleTextView.setLayoutParams(marginLayoutParams)
                circleTextView.post(com.airbnb.lottie.k_2(15, layer as DialogLayer))
                val findViewById = (dialog.R_4().f() as ViewGroup).findViewById<EditText>(R.id.et_name)
                // Only a non-empty name replaces the field's text, and null or an empty string
                // leaves the layout's own text in place.
                val text = text as String?
                if (text != null && text.isNotEmpty()) {
                    findViewById.setText(text)
                }
                (
                    Helpers.findDialogView(
                        dialog, "null cannot be cast to non-null type android.view.ViewGroup",
                    ) as ViewGroup
                ).findViewById<TextView>(R.id.tv_failure_msg).setTextColor(ThemeManager.getCurrentTheme().getSubtitleColor())
                val nestedScrollView = dialog.R_4().f() as ViewGroup
                val recyclerView: RecyclerView = nestedScrollView.findViewById(R.id.rv_icon_list)
                val hoverGridLayoutManager = HoverGridLayoutManager(recyclerView.getContext())
                hoverGridLayoutManager.h = true
                recyclerView.setLayoutManager(hoverGridLayoutManager)
                // The two shared references, the activity and the name field go to HeadInfoSetup
                // for the grid's item handling.
                recyclerView.setup(
                    HeadInfoSetup(ref as Ref.ObjectRef<*>, extra as Ref.ObjectRef<*>, it, findViewById),
                )
                (recyclerView.adapter as com.drake.brv.BindingAdapter).g(x1_2.q())
                (
                    (dialog.R_4().f() as ViewGroup).findViewById<MaterialCardView>(R.id.iv_head_img)
                    ).setCardBackgroundColor(ThemeManager.getCurrentTheme().getAccentColor())
                val dividerColor = ThemeManager.getCurrentTheme().getDividerColor()
                (
                    Helpers.findDialogView(
                        dialog, "null cannot be cast to non-null type android.view.ViewGroup",
                    ) as ViewGroup
                ).findViewById<TextView>(R.id.tv_today_photo_tag).setTextColor(dividerColor)
                val nestedScrollView2 = dialog.R_4().f() as ViewGroup
                nestedScrollView2.findViewById<TextView>(R.id.tv_today_photo_text).setTextColor(dividerColor)
                (
                    (
                        dialog.R_4().f() as ViewGroup
                        )
                        .findViewById<TextView>(R.id.et_name)
                    ).setTextColor(ColorResolver.getColor(R.color.text_hex_22))
                val fadedColor = ThemeManager.getCurrentTheme().getDividerColorFaded()
                (
                    Helpers.findDialogView(
                        dialog, "null cannot be cast to non-null type android.view.ViewGroup",
                    ) as ViewGroup
                ).findViewById<TextView>(R.id.gender_title).setTextColor(fadedColor)
            }
            2 -> {
                // For kind 2, context holds the currently highlighted card, text the newly chosen
                // card, layer the selected-icon reference, ref the chosen icon and extra the name
                // field.
                val cardRef = context as Ref.ObjectRef<MaterialCardView?>
                val ivHeadImg = cardRef.element
                if (ivHeadImg != null) {
                    // The previous card is returned to the plain card color first, so the
                    // highlight moves instead of piling up.
                    ivHeadImg.setCardBackgroundColor((ThemeTransitionManager.getCurrentTheme() as ThemeColors).getCardColor())
                }
                val tvTodayPhotoTag = text as MaterialCardView?
                if (tvTodayPhotoTag != null) {
                    tvTodayPhotoTag.setCardBackgroundColor((ThemeTransitionManager.getCurrentTheme() as ThemeColors).getFirstDayColor())
                }
                (layer as Ref.ObjectRef<HeadIconData?>).element = ref as HeadIconData?
                cardRef.element = tvTodayPhotoTag
                ColorResolver.focusInput(extra as EditText)
            }
            3 -> {
                val p = p0 as Long
                // Kind 3 reads context as the activity and the other four values as a RadioGroup,
                // two Views and an ImageView, all passed straight through.
                TimeLineDesignActivity.refreshBackgroundSection(
                    context as TimeLineDesignActivity,
                    text as RadioGroup,
                    layer as View,
                    ref as View,
                    extra as ImageView,
                )
            }
            else -> {
                val it = context as TemplateTopicViewModel
                val item = text as TopicItemInfo
                // Toggles membership: an item already present is removed and any other item is
                // appended, and liveData gets the current time so observers are notified on each
                // toggle.
                if (it.items.contains(item)) {
                    it.items.remove(item)
                    it.liveData.setValue(System.currentTimeMillis())
                } else {
                    it.items.add(item)
                    it.liveData.setValue(System.currentTimeMillis())
                }
                // Colors follow membership after the toggle, so the card shows as selected exactly
                // when the item was just added.
                TopicFragment.applyColors(ref as MaterialCardView, extra as TextView, it.items.contains(item))
            }
        }
        return Unit
    }
}
