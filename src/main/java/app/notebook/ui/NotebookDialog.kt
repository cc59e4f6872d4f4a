/*
 * Builds an Android dialog around a rounded card that sits in a scroll view inside a full-window
 * frame, using a theme context chosen from the `dark` argument or the system night mode. The
 * constructor builds the whole view tree and sets up the window once. It adds a header (title and
 * optional message), a close row except in confirmation placement, an empty `messageContainer` for
 * callers to fill, and an action row. `setActions` may be called at any time and replaces the
 * action row each time. The companion helpers build rows, buttons, titles and icons from the
 * dialog's palette and `dp`. `onStart` adds a listener to the activity's decor view and `dismiss`
 * removes it.
 */
package app.notebook.ui

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.work.impl.model.e_2
import app.common.AppUtils
import app.imageutils.MediaUtils
import app.imageutils.setDebouncedClickListener
import com.bumptech.glide.d_2
import app.notebook.ui.NotebookDialog.Placement
import layout.PreferenceFactory

/**
 * `placement` is compared only against CONFIRMATION in this class; every other value gets the same
 * sheet-style card with padding, a close button and weighted side-by-side actions.
 */
open class NotebookDialog(
    private val activity: Activity,
    title: String,
    closeTitle: String,
    message: String? = null,
    dark: Boolean?,
    @JvmField val placement: Placement = Placement.SHEET,
    icon: String? = null
) : Dialog(
    AppUtils.createThemedContext(
        activity,
        dark ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
    )
) {
    private val isConfirmation: Boolean = placement == Placement.CONFIRMATION
    /**
     * Repeats the night-mode test used for the theme context, so the palette and the window flags
     * agree with the theme when `dark` is null.
     */
    private val isDark = dark ?: ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

    val palette = ThemeColors(isDark)
    /**
     * Callers append body views here, and `addDivider` also appends here; in the card it sits
     * between the header and the action row.
     */
    val messageContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Emptied and refilled by `setActions`, which also switches its orientation to suit the
     * placement.
     */
    private val actionRow = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    private val touchHelper = e_2(3)

    /**
     * Holds either the header next to the close button, or a leading icon, a weighted spacer and
     * the close button; it is never added in confirmation placement.
     */
    val closeContainer: LinearLayout = LinearLayout(context).apply { gravity = Gravity.TOP }
    @JvmField val cardScroll: ScrollView = ScrollView(context).apply {
        tag = "notebookDialogCard"
        // Without fill-viewport the card keeps its wrapped height instead of stretching to the
        // scroll view's height.
        isFillViewport = false
        isVerticalScrollBarEnabled = false
    }

    private val rootView: DialogFrameLayout = DialogFrameLayout(this, context, 0)
    private val attachListener: AttachStateListener = AttachStateListener(0, this)

    enum class Placement {
        SHEET, CENTER, MENU, CONFIRMATION
    }

    companion object {
        fun addAction(dialog: NotebookDialog, primary: String, secondary: String? = null, onSecondary: (() -> Unit)? = null, onPrimary: (() -> Unit)?) =
            dialog.setActions(primary, secondary, onSecondary, false, onPrimary)

        fun createButton(dialog: NotebookDialog, title: String, destructive: Boolean = false, emphasized: Boolean = false, onClick: (() -> Unit)?) =
            dialog.createButtonView(title, destructive, emphasized, onClick)

        /**
         * Bit 0x2 of `flags` selects 20dp, otherwise 17dp; for example flags 6 (binary 110) gives
         * 20 and flags 4 gives 17. The tint is always `palette.outline`.
         */
        fun loadIconDrawable(dialog: NotebookDialog, name: String, flags: Int): BitmapDrawable {
            val size = if ((flags and 0x2) != 0) 20 else 17
            return dialog.loadIcon(size, dialog.palette.outline, name)
        }

        fun createTitle(dialog: NotebookDialog, text: String, size: Float) = dialog.createTextView(text, dialog.palette.outline, size)

        /**
         * By default `debounced` is true only for plain rows (`checked` null), while toggle rows
         * use the other mode.
         */
        fun createRow(
            dialog: NotebookDialog,
            title: String,
            iconName: String? = null,
            checked: Boolean? = null,
            trailing: Boolean = false,
            subtitle: String? = null,
            debounced: Boolean = checked == null,
            onClick: (() -> Unit)?
        ): LinearLayout {

            val row = LinearLayout(dialog.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dialog.dp(54)
                setPadding(dialog.dp(11), dialog.dp(13), dialog.dp(11), dialog.dp(13))
                val colors = dialog.palette
                // Only a checked row gets the `background` fill; unchecked and plain rows stay
                // transparent, with the same 13dp radius.
                background = dialog.createRoundedBackground(if (checked == true) colors.background else Color.TRANSPARENT, 13, null)
                isClickable = true
                isFocusable = true
                setDebouncedClickListener(debounced, dialog.touchHelper, SafeInvokeAction(3, onClick))
                contentDescription = title
                isSelected = checked == true
            }

            iconName?.let { name ->
                row.addView(ImageView(dialog.context).apply {
                    // Flags 6 set bit 0x2, so the icon bitmap is scaled to 20dp and drawn inside a
                    // 22dp box.
                    setImageDrawable(loadIconDrawable(dialog, name, 6))
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }, LinearLayout.LayoutParams(dialog.dp(22), dialog.dp(22)).apply { marginEnd = dialog.dp(12) })
            }

            // With `trailing` true, the badge goes before the text column and uses the round dot
            // style, so it appears on the start side despite the name.
            if (checked != null && trailing) {
                row.addView(
                    dialog.createCheckBadge(checked, true),
                    LinearLayout.LayoutParams(dialog.dp(20), dialog.dp(20)).apply { marginEnd = dialog.dp(12) }
                )
            }

            val textColumn = LinearLayout(dialog.context).apply {
                orientation = LinearLayout.VERTICAL
                addView(createTitle(dialog, title, 15.0f))
                subtitle?.let { sub ->
                    addView(dialog.createTextView(sub, dialog.palette.textSecondary, 12.0f).apply {
                        setPadding(0, dialog.dp(5), 0, 0)
                    })
                }
            }
            // Zero width with weight 1 lets the text column take all remaining width, which pushes
            // a non-trailing badge to the row's end edge.
            row.addView(textColumn, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))

            // In this branch `trailing` is false, so the badge is the square tick style placed
            // after the text.
            if (checked != null && !trailing) {
                row.addView(
                    dialog.createCheckBadge(checked, trailing),
                    LinearLayout.LayoutParams(dialog.dp(20), dialog.dp(20)).apply { marginStart = dialog.dp(12) }
                )
            }
            return row
        }
    }

    init {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of `setContentView` below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        ownerActivity = activity

        val colors = palette
        val cardRadius = if (isConfirmation) 24 else 27
        val cardShadow = if (isConfirmation) 10 else 18

        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The confirmation card has no padding, so its divider lines and buttons reach the
            // card's edges; its header pads itself instead.
            if (!isConfirmation) setPadding(dp(19), dp(18), dp(19), dp(18))
            background = createRoundedBackground(colors.divider, cardRadius, null)
        }

        val header = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val titleView = createTitle(this, title, if (isConfirmation) 17.0f else 20.0f).apply {
            // The weight-600 `Typeface.create` overload needs API 28 or later.
            typeface = if (isConfirmation) Typeface.create(Typeface.DEFAULT, 600, false) else Typeface.create("sans-serif-medium", Typeface.NORMAL)
            isAccessibilityHeading = true
            if (isConfirmation) gravity = Gravity.CENTER
        }
        header.addView(titleView, LinearLayout.LayoutParams(-1, -2))

        // Null, empty and whitespace-only messages all add no view.
        message?.takeIf { !it.isBlank() }?.let { msg ->
            header.addView(
                createTextView(msg, colors.textSecondary, 13.0f).apply {
                    setPadding(0, dp(7), 0, 0)
                    if (isConfirmation) gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(-1, -2)
            )
        }

        // Confirmation placement has no close button or icon; the padded header is the card's
        // first child.
        if (isConfirmation) {
            header.setPadding(dp(20), dp(22), dp(20), dp(20))
            card.addView(header, LinearLayout.LayoutParams(-1, -2))
        } else {
            val closeBg = colors.background
            val closeButtonLp: ViewGroup.LayoutParams
            // With no icon, the header sits in `closeContainer` with weight 1 and a 10dp end
            // margin, so the title wraps before reaching the 44dp close button.
            if (icon == null) {
                header.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f).apply { marginEnd = dp(10) }
                closeContainer.addView(header)
                closeButtonLp = LinearLayout.LayoutParams(dp(44), dp(44))
            } else {
                closeContainer.addView(
                    ImageView(context).apply {
                        setImageDrawable(loadIcon(24, colors.textSecondary, icon))
                        setPadding(dp(10), dp(10), dp(10), dp(10))
                        background = createRoundedBackground(closeBg, 22, null)
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    },
                    LinearLayout.LayoutParams(dp(44), dp(44))
                )
                // This 1px-high weighted spacer pushes the close button to the far end after the
                // icon.
                closeContainer.addView(View(context), LinearLayout.LayoutParams(0, 1, 1.0f))
                closeButtonLp = LinearLayout.LayoutParams(dp(44), dp(44))
            }

            val closeBtn = FrameLayout(context).apply {
                tag = "notebookDialogClose"
                contentDescription = closeTitle
                isClickable = true
                isFocusable = true
                setOnClickListener(DismissClickListener(this@NotebookDialog, 1))
            }

            // A 34dp rounded backdrop is centred inside the 44dp touch target, so the visible
            // button is smaller than its tap area.
            closeBtn.addView(
                View(closeBtn.context).apply { background = createRoundedBackground(closeBg, 17, null) },
                FrameLayout.LayoutParams(dp(34), dp(34), Gravity.CENTER)
            )

            closeBtn.addView(
                ImageView(closeBtn.context).apply {
                    // Flags 4 leave bit 0x2 clear, so the close glyph is 17dp, which matches its
                    // layout size.
                    setImageDrawable(loadIconDrawable(this@NotebookDialog, "close", 4))
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                FrameLayout.LayoutParams(dp(17), dp(17), Gravity.CENTER)
            )

            closeContainer.addView(closeBtn, closeButtonLp)
            card.addView(closeContainer)

            if (icon != null) {
                card.addView(header, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(16) })
            }
        }

        // The card is laid out top to bottom as header area, then `messageContainer`, then
        // `actionRow`; the top margins apply only outside confirmation placement.
        card.addView(
            messageContainer,
            LinearLayout.LayoutParams(-1, -2).apply { if (!isConfirmation) topMargin = dp(17) }
        )
        card.addView(
            actionRow,
            LinearLayout.LayoutParams(-1, -2).apply { if (!isConfirmation) topMargin = dp(15) }
        )

        cardScroll.apply {
            background = createRoundedBackground(colors.divider, cardRadius, null)
            // Clipping to the rounded background's outline keeps child backgrounds and ripples
            // inside the card corners and gives the elevation shadow a rounded shape.
            clipToOutline = true
            elevation = dp(cardShadow).toFloat()
            addView(card)
        }

        rootView.apply {
            clipToPadding = false
            addView(cardScroll)
            setOnClickListener(DismissClickListener(this@NotebookDialog, 0))
        }

        // Giving the card its own click listener makes it consume taps, so taps inside the card
        // never reach the root view's listener set just above.
        card.setOnClickListener(EmptyClickListener(0))
        MediaUtils.applyWindowInsetsPadding(rootView)
        setContentView(rootView)

        // The transparent window background leaves only the card visible, and the dim amount is
        // set by placement: 0.30 for confirmation, 0.22 otherwise.
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            d_2.makeWindowEdgeToEdge(this, isDark, false)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val params = attributes
            params.dimAmount = if (isConfirmation) 0.30f else 0.22f
            attributes = params
        }
    }

    fun setActions(primary: String, secondary: String?, onSecondary: (() -> Unit)?, destructive: Boolean, onPrimary: (() -> Unit)?) {
        // Clearing first makes repeated calls replace the buttons instead of stacking them.
        actionRow.removeAllViews()
        val colors = palette

        if (isConfirmation) {
            actionRow.orientation = LinearLayout.VERTICAL
            // A 1px `scrim` line separates the confirmation header from the button strip.
            actionRow.addView(View(context).apply { setBackgroundColor(colors.scrim) }, LinearLayout.LayoutParams(-1, 1))

            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                secondary?.let {
                    addView(createButton(this@NotebookDialog, title = it, onClick = SafeInvokeAction(0, onSecondary)), LinearLayout.LayoutParams(0, -1, 1f))
                    // A 1px vertical line between the two equal-weight buttons appears only when a
                    // secondary action exists.
                    addView(View(context).apply { setBackgroundColor(colors.scrim) }, LinearLayout.LayoutParams(1, -1))
                }
                // Here `destructive` is passed as the emphasized flag, so a destructive primary
                // gets `accent` text and any other primary gets `outline` text.
                addView(createButton(this@NotebookDialog, primary, false, destructive, onPrimary), LinearLayout.LayoutParams(0, -1, 1f))
            }.also { actionRow.addView(it, LinearLayout.LayoutParams(-1, -2)) }
        } else {
            actionRow.orientation = LinearLayout.HORIZONTAL
            secondary?.let {
                actionRow.addView(
                    createButton(this, it, false, false, SafeInvokeAction(1, onSecondary)),
                    LinearLayout.LayoutParams(0, -2, 0.9f).apply { marginEnd = dp(9) }
                )
            }
            // The flags are crossed on purpose in effect: a non-destructive primary reaches
            // `createButtonView` with `destructive` true and gets `surface` text on a
            // `textPrimary` fill, while a destructive primary gets `accent` text on a `background`
            // fill. Its width share is 1.25 against 0.9 for the secondary.
            actionRow.addView(createButtonView(primary, !destructive, destructive, onPrimary), LinearLayout.LayoutParams(0, -2, 1.25f))
        }
    }

    /**
     * Text colour is chosen in order: `surface` for destructive outside confirmation, else
     * `accent` if emphasized, else `outline`.
     */
    private fun createButtonView(title: String, destructive: Boolean, emphasized: Boolean, onClick: (() -> Unit)?) = createTextView(
        title,
        if (destructive && !isConfirmation) palette.surface else if (emphasized) palette.accent else palette.outline,
        15.0f
    ).apply {
        gravity = Gravity.CENTER
        minHeight = dp(if (isConfirmation) 50 else 48)
        setPadding(dp(10), dp(13), dp(10), dp(13))
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        val rippleDrawable = if (isConfirmation) {
            // The confirmation ripple has no content layer, so the button stays transparent, and
            // the white colour mask only limits the ripple to the button's bounds; its tint
            // switches with `isDark`.
            RippleDrawable(ColorStateList.valueOf(if (isDark) 0x18FFFFFF else 0x18000000), null, ColorDrawable(Color.WHITE))
        } else {
            // Outside confirmation the rounded fill is the content layer, which also bounds the
            // ripple to the rounded shape.
            RippleDrawable(
                ColorStateList.valueOf(0x18000000),
                createRoundedBackground(if (destructive) palette.textPrimary else palette.background, 15, null),
                null
            )
        }
        background = rippleDrawable
        isClickable = true
        isFocusable = true

        setDebouncedClickListener(false, clickListener = SafeInvokeAction(2, onClick))
    }

    /**
     * With `dot` true, the badge is a 10dp-radius ring (a circle on a 20dp box) with an 8dp centre
     * dot when checked. With `dot` false, it is a 6dp-radius square filled with `outline` and
     * showing a tick when checked. The border is `outline` when checked and `textSecondary`
     * otherwise.
     */
    private fun createCheckBadge(checked: Boolean, dot: Boolean) = FrameLayout(context).apply {
        val colors = palette
        val fillColor = if (checked && !dot) colors.outline else Color.TRANSPARENT
        background = createRoundedBackground(fillColor, if (dot) 10 else 6, if (checked) colors.outline else colors.textSecondary)

        if (checked) {
            if (dot) {
                addView(
                    View(context).apply { background = createRoundedBackground(colors.outline, 4, null) },
                    FrameLayout.LayoutParams(dp(8), dp(8), Gravity.CENTER)
                )
            } else {
                addView(
                    ImageView(context).apply {
                        // The tick bitmap is read from assets again for every badge created.
                        val bitmap = context.assets.open("icons/pdf-tick-02.png").use { BitmapFactory.decodeStream(it) }
                        val drawable = BitmapDrawable(resources, bitmap)
                        drawable.setTint(colors.divider)
                        setImageDrawable(drawable)
                    },
                    FrameLayout.LayoutParams(dp(15), dp(15), Gravity.CENTER)
                )
            }
        }
        // The badge is hidden from accessibility because the row already reports its state through
        // `isSelected`.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun addDivider() {
        messageContainer.addView(
            View(context).apply { setBackgroundColor(palette.scrim) },
            LinearLayout.LayoutParams(-1, dp(0.5f).coerceAtLeast(1)).apply {
                topMargin = dp(10)
                bottomMargin = dp(10)
            }
        )
    }

    // Converts a dp value to whole pixels, rounding to nearest.
    fun dp(number: Number) = (number.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    private fun loadIcon(size: Int, tint: Int, name: String): BitmapDrawable {
        // Only "close" maps to a fixed asset; any other name must exist as
        // `icons/dialog-<name>.png`, or `AssetManager.open` throws.
        val assetName = if (name == "close") "icons/pdf-cancel-01.png" else "icons/dialog-$name.png"
        val resources = context.resources
        val bitmap = context.assets.open(assetName).use { BitmapFactory.decodeStream(it) }
        val drawable = BitmapDrawable(resources, bitmap)
        // The bounds use `dp(size)`, for example 20dp at density 2 gives a 40px square.
        drawable.setBounds(0, 0, dp(size), dp(size))
        drawable.setTint(tint)
        return drawable
    }

    fun createTextView(text: String, color: Int, size: Float) = TextView(context).apply {
        this.text = text
        // Unit 2 is COMPLEX_UNIT_SP, so text follows the user's font scale.
        setTextSize(2, size)
        setTextColor(color)
        includeFontPadding = false
        // With no ellipsize and no line limit, long text wraps fully instead of being cut off.
        ellipsize = null
    }

    /**
     * The radius and the 1dp stroke are converted to pixels here, so callers pass dp values.
     */
    fun createRoundedBackground(fillColor: Int, radius: Int, strokeColor: Int?) = PreferenceFactory.createGradient(fillColor).apply {
        cornerRadius = dp(radius).toFloat()
        if (strokeColor != null) setStroke(dp(1), strokeColor)
    }

    override fun onStart() {
        super.onStart()
        activity.window.decorView.addOnAttachStateChangeListener(attachListener)
        // A match-parent window lets the root frame cover the whole screen, so taps outside the
        // card land on its click listener.
        window?.setLayout(-1, -1)
        // Insets are requested again once the window has its final size, so the inset padding from
        // `applyWindowInsetsPadding` is brought up to date.
        rootView.requestApplyInsets()
    }

    override fun dismiss() {
        // The listener is removed before the superclass dismisses, so every `onStart` registration
        // is paired with a removal.
        activity.window.decorView.removeOnAttachStateChangeListener(attachListener)
        super.dismiss()
    }
}
