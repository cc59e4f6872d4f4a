/*
 * Builds and shows a full-screen, non-cancelable message dialog whose title, heading and button
 * labels come from DialogData, and whose body and optional tip are paragraphs split out of one
 * HTML string resource. onCreate wires the views, applies fixed colors plus the current theme's
 * color to the primary button, and installs an insets listener with width-dependent padding.
 * show() then sizes the window and re-requests insets. Both buttons report through
 * OptionClickListener, and dismissWithCallback lets only the first action close the dialog and run
 * its callback.
 */
package com.lp.diary.time.lock.feature.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.media3.exoplayer.SystemBarsPaddingListener
import com.airbnb.lottie.k_2
import com.google.android.gms.internal.measurement.x1_2
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.toolbar.ToolBarPostAction
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import kotlin.math.roundToInt

class MessageDialog(
    val activity: AppCompatActivity,
    val content: DialogData,
    @JvmField val callback: Function0<Any?>?,
    @JvmField val owner: ToolBarPostAction?
) : Dialog(activity) {
    lateinit var rootView: View
    lateinit var titleView: TextView
    lateinit var primaryButton: MaterialButton
    lateinit var secondaryButton: MaterialButton
    /**
     * Set once by dismissWithCallback and never reset, so a dialog instance can act at most once.
     */
    var actionTaken = false

    /**
     * Disables both buttons before dismissing, so a quick second tap cannot start another action.
     * The action runs only after dismiss() and is skipped when null.
     */
    fun dismissWithCallback(action: Function0<Any?>?) {
        if (!actionTaken) {
            actionTaken = true
            primaryButton.isEnabled = false
            secondaryButton.isEnabled = false
            dismiss()
            action?.invoke()
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 16 dp at density 2.75 gives 44 px.
     */
    fun dpToPx(value: Int): Int {
        return (value * activity.resources.displayMetrics.density).roundToInt()
    }

    // Splits the HTML message at double line breaks into plain-text paragraphs, skipping blank ones.
    fun getParagraphs(): ArrayList<String> {
        // For example, "A<br><br>B<BR/> <br>C" yields [A, B, C]. A string with no double break
        // yields a single paragraph. Each call re-reads and re-parses the resource.
        val text = activity.getString(R.string.message_dialog_content)
        return lineBreakPattern.split(text, 0)
            .map { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString().trim() }
            .filterTo(ArrayList()) { !it.isBlank() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(1)
        setContentView(R.layout.dialog_message)
        // Back presses and outside touches cannot close the dialog, so only the buttons end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.let {
            // A transparent window background leaves drawing to the layout's own views.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dim amount set below only takes effect with this flag.
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val attr = it.attributes
            attr.dimAmount = 0.38f
            it.attributes = attr
            x1_2.t(it, false)
        }
        // Uses the transition manager's theme only when it is a ThemeColors, and otherwise falls
        // back to ThemeManager.
        val currentTheme: ThemeColors =
            ThemeTransitionManager.getCurrentTheme() as? ThemeColors ?: ThemeManager.getCurrentTheme()
        val messageCard = findViewById<MaterialCardView>(R.id.message_card)
        val previewCard = findViewById<MaterialCardView>(R.id.preview_card)
        val bodyView = findViewById<TextView>(R.id.message_content)
        val noteView = findViewById<TextView>(R.id.preview_note)
        val tipLayout: View = findViewById<LinearLayout>(R.id.tip_layout)
        val tipIcon = findViewById<ImageView>(R.id.tip_icon)
        val tipText = findViewById<TextView>(R.id.tip_text)
        titleView = findViewById(R.id.message_title)
        primaryButton = findViewById(R.id.primary_button)
        secondaryButton = findViewById(R.id.secondary_button)
        rootView = findViewById(R.id.message_root)
        // These card and text colors are fixed constants. Only the primary button takes its colors
        // from the theme.
        messageCard.setCardBackgroundColor(WHITE)
        messageCard.setStrokeColor(STROKE_COLOR)
        previewCard.setCardBackgroundColor(CARD_BACKGROUND_COLOR)
        val textView = findViewById<TextView>(R.id.tv_heading)
        textView.text = content.heading
        titleView.text = content.title
        titleView.setTextColor(TITLE_TEXT_COLOR)
        titleView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        // The body is the second paragraph. When there is none, the whole resource is shown as one
        // text, with its HTML converted.
        val body = getParagraphs().getOrNull(1)
        bodyView.text = body ?: Html.fromHtml(activity.getString(R.string.message_dialog_content), Html.FROM_HTML_MODE_LEGACY).toString().trim()
        bodyView.setTextColor(MUTED_TEXT_COLOR)
        bodyView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        noteView.setTextColor(SUBTEXT_COLOR)
        findViewById<TextView>(R.id.preview_bold).setTextColor(DARK_TEXT_COLOR)
        findViewById<TextView>(R.id.preview_italic).setTextColor(DARK_TEXT_COLOR)
        val underlineSample = findViewById<TextView>(R.id.preview_underline)
        underlineSample.setTextColor(DARK_TEXT_COLOR)
        // OR-ing the flag in keeps the existing paint flags.
        underlineSample.paintFlags = underlineSample.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.preview_list).setTextColor(DARK_TEXT_COLOR)
        findViewById<TextView>(R.id.preview_color).setTextColor(LINK_COLOR)
        val highlightSample = findViewById<TextView>(R.id.preview_highlight)
        highlightSample.setTextColor(DARK_TEXT_COLOR)
        highlightSample.setBackgroundColor(HIGHLIGHT_COLOR)
        val strikeSample = findViewById<TextView>(R.id.preview_strike)
        strikeSample.setTextColor(DARK_TEXT_COLOR)
        strikeSample.paintFlags = strikeSample.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // When hasExtra is false, the tip row is hidden without parsing anything.
        if (content.hasExtra) {
            // The tip is the third paragraph. The tip row is hidden when there is no
            // tip or it is blank.
            val tip = getParagraphs().getOrNull(2)
            if (!tip.isNullOrBlank()) {
                tipText.text = tip
                tipText.setTextColor(MUTED_TEXT_COLOR)
                tipIcon.imageTintList = ColorStateList.valueOf(MUTED_TEXT_COLOR)
            } else {
                tipLayout.visibility = View.GONE
            }
        } else {
            tipLayout.visibility = View.GONE
        }
        primaryButton.text = content.primaryText
        primaryButton.backgroundTintList = ColorStateList.valueOf(currentTheme.baseColor)
        primaryButton.setTextColor(currentTheme.dayTextColor)
        // The index tells the shared listener type which option was chosen: 0 for primary, 1 for
        // secondary.
        primaryButton.setOnClickListener(OptionClickListener(this, 0))
        // A hidden secondary button still keeps its listener and text color.
        secondaryButton.visibility = if (content.showSecondary) View.VISIBLE else View.GONE
        secondaryButton.setTextColor(MUTED_TEXT_COLOR)
        secondaryButton.setOnClickListener(OptionClickListener(this, 1))
        // Narrow screens get less side padding. At 340 dp wide and density 2, the side padding is
        // 16 dp, which is 32 px. At 360 dp or more, it is 24 dp.
        val horizontalPadding = if (activity.resources.configuration.screenWidthDp < 360) dpToPx(16) else dpToPx(24)
        val verticalPadding = dpToPx(24)
        ViewCompat.setOnApplyWindowInsetsListener(rootView, SystemBarsPaddingListener(horizontalPadding, verticalPadding))
    }

    override fun show() {
        super.show()
        // -1 is MATCH_PARENT, so the window fills the screen in both directions. It is set after
        // super.show() so the layout applies to the window now showing.
        window?.setLayout(-1, -1)
        // Asks for insets again once the window is shown, so the listener set in onCreate receives
        // current values.
        ViewCompat.requestApplyInsets(rootView)
        // Runs k_2 with these arguments on a later pass of the UI thread's queue, after the
        // current frame's work.
        rootView.post(k_2(17, this))
    }

    companion object {
        /**
         * Case-insensitive. It matches two br tags in a row, each with an optional slash, with
         * whitespace allowed between them.
         */
        @JvmField
        val lineBreakPattern = Regex("(?i)<br\\s*/?>\\s*<br\\s*/?>")

        @JvmField
        val WHITE = Color.rgb(255, 255, 255)

        /**
         * The alpha of 20 out of 255 makes this roughly 8% opacity, tinted close to the title
         * color.
         */
        @JvmField
        val STROKE_COLOR = Color.argb(20, 38, 43, 41)

        @JvmField
        val TITLE_TEXT_COLOR = Color.rgb(38, 43, 41)

        @JvmField
        val MUTED_TEXT_COLOR = Color.rgb(105, 113, 109)

        @JvmField
        val SUBTEXT_COLOR = Color.rgb(122, 130, 126)

        @JvmField
        val CARD_BACKGROUND_COLOR = Color.rgb(245, 245, 241)

        @JvmField
        val DARK_TEXT_COLOR = Color.rgb(42, 47, 45)

        @JvmField
        val LINK_COLOR = Color.rgb(54, 98, 236)

        /**
         * Used as the background of the highlight sample, behind dark text.
         */
        @JvmField
        val HIGHLIGHT_COLOR = Color.rgb(249, 226, 125)
    }
}
