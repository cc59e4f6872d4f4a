/*
 * Builds a full-screen Pro upgrade modal entirely in code. A transparent, dimmed window holds a
 * centred card with artwork, the app name with a PRO badge, a localized title and description in a
 * scroll view, two action buttons and a close button. Offer supplies the artwork asset and string
 * keys, while the primary button always uses "pdfProUnlock". Tapping outside the card, the close
 * button or detaching the activity's decor view all dismiss the dialog, and the dismiss listener
 * then unregisters from the decor view and calls onClose. Artwork bitmaps are shared between
 * instances through a weakly referenced companion cache.
 */
package app.notebook.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.dispatch4.AppUtils
import app.imageutils.MediaUtils
import app.imageutils.setDebouncedClickListener
import com.bumptech.glide.d_2
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.WeakHashMap
import layout.PreferenceFactory

internal class ProUpgradeDialog(
    private val activity: Activity,
    private val fontFamily: String?,
    isDark: Boolean,
    offer: ProUpgradeDialog.Offer,
    appName: String,
    primaryAction: () -> Unit,
    secondaryAction: () -> Unit,
    private val onClose: () -> Unit,
) : Dialog(themedContext(activity)) {
    private val palette = ThemeColors(isDark)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        ownerActivity = activity
        val panelColor = palette.divider
        val textColor = palette.outline
        val mutedColor = palette.textSecondary

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            clipChildren = false
            clipToPadding = false
        }
        val card = FrameLayout(context).apply {
            // clipToOutline clips the artwork and other children to the card's 28 dp rounded
            // background.
            background = roundedBackground(panelColor, 28)
            clipToOutline = true
            elevation = dp(18).toFloat()
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(26), dp(24), dp(26))
            clipChildren = false
            clipToPadding = false
        }
        // Reuses a cached bitmap while anything still references it. Otherwise it decodes the
        // asset and stores a new weak entry for it.
        val artwork = ScaledBitmapView(
            bitmap = artworkCache[offer.artwork]?.get() ?: context.assets.open(offer.artwork).use { input ->
                BitmapFactory.decodeStream(input)
            }.also { artworkCache[offer.artwork] = WeakReference(it) },
            context = context,
        ).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // The artwork keeps a fixed height of 183 dp at any card width.
        content.addView(artwork, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(183)))

        val appRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.HORIZONTAL
            addView(createTextView(appName, mutedColor, 11f).apply { tag = "proAppName" })
            addView(
                createTextView("PRO", textColor, 10f).apply {
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    background = roundedBackground(palette.background, 5)
                    setPadding(dp(6), dp(3), dp(6), dp(3))
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginStart = dp(7) },
            )
        }
        content.addView(
            appRow,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(18) },
        )

        // The tag holds the untranslated string key, not the shown text; the description and the
        // action buttons do the same.
        val title = createTextView(localize(offer.title), textColor, 23f).apply {
            tag = offer.title
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setLineSpacing(dp(3).toFloat(), 1f)
            isAccessibilityHeading = true
        }
        content.addView(
            title,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(9) },
        )

        val description = createTextView(localize(offer.description), mutedColor, 14f).apply {
            tag = offer.description
            setLineSpacing(dp(5).toFloat(), 1f)
        }
        content.addView(
            description,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(10) },
        )

        // Weight 1 lets the scroll view shrink when the card would be taller than the screen, so
        // the content scrolls while the action buttons stay visible.
        root.addView(
            ScrollView(context).apply {
                isVerticalScrollBarEnabled = false
                addView(content)
            },
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            ),
        )

        val actions = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), 0, dp(24), dp(24))
            addView(
                createActionButton(this@ProUpgradeDialog, "pdfProUnlock", primary = true, primaryAction),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ),
            )
            addView(
                createActionButton(this@ProUpgradeDialog, offer.secondary, primary = false, secondaryAction),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { topMargin = dp(10) },
            )
        }
        root.addView(
            actions,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )

        card.addView(
            root,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ),
        )

        // A 44 dp touch target draws only a 30 dp circle with a 15 dp icon centred in it.
        val closeButton = FrameLayout(context).apply {
            contentDescription = localize("close")
            isClickable = true
            isFocusable = true
            addView(
                View(context).apply {
                    background = roundedBackground(palette.background, 15)
                },
                FrameLayout.LayoutParams(dp(30), dp(30), Gravity.CENTER),
            )
            addView(
                ImageView(context).apply {
                    setImageDrawable(AppUtils.loadIconDrawable(context, "cancel-01", 15, mutedColor))
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                FrameLayout.LayoutParams(dp(15), dp(15), Gravity.CENTER),
            )
            // dismiss() fires the dismiss listener set below, which calls onClose.
            setDebouncedClickListener { dismiss() }
        }
        card.addView(
            closeButton,
            FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(10)
                marginEnd = dp(10)
            },
        )

        val overlay = CenteredFrameLayout(card, this, context).apply {
            addView(card)
            // Taps on the dimmed area outside the card dismiss the dialog.
            setOnClickListener { dismiss() }
        }
        // Taps on the card itself must not reach the overlay behind it.
        card.setOnClickListener { }
        MediaUtils.applyWindowInsetsPadding(overlay)
        setContentView(overlay)
        // With a transparent background and window animations set to 0, only the overlay draws,
        // and the fade in the show listener is the only entry animation.
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            d_2.makeWindowEdgeToEdge(this, isDark, false)
            setWindowAnimations(0)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply { dimAmount = 0.28f }
        }
        setOnShowListener { _ ->
            overlay.animate().alpha(1f).setDuration(120).setListener(null).start()
            // Focus starts on the close button, and runCatching drops any exception from
            // requestFocus.
            closeButton.runCatching { requestFocus() }
        }
        // Closes the dialog when the hosting activity's window goes away.
        val decorListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) {
                dismiss()
            }
        }
        // Tying the dialog to the decor view closes it when the activity's window is torn down.
        activity.window.decorView.addOnAttachStateChangeListener(decorListener)
        setOnDismissListener {
            // Removing the listener stops the activity's decor view from holding this dialog after
            // it is dismissed.
            activity.window.decorView.removeOnAttachStateChangeListener(decorListener)
            onClose()
        }
    }

    /**
     * Text sizes are in dip, and includeFontPadding is off, so the spacing comes only from the
     * margins set by callers.
     */
    private fun createTextView(text: String, color: Int, sizeDp: Float): TextView =
        TextView(context).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp)
            setTextColor(color)
            gravity = Gravity.CENTER
            includeFontPadding = false
        }

    /**
     * A null strokeColor draws no outline; otherwise the stroke is 1 dp.
     */
    private fun roundedBackground(
        fillColor: Int,
        radiusDp: Int,
        strokeColor: Int? = null,
    ): GradientDrawable = PreferenceFactory.createGradientDrawable(fillColor).apply {
        cornerRadius = dp(radiusDp).toFloat()
        if (strokeColor != null) setStroke(dp(1), strokeColor)
    }

    /**
     * fontFamily is passed on as the language tag, and null falls back to the context's first
     * locale.
     */
    private fun localize(key: String): String =
        context.localizedWithoutFontScale(key, fontFamily)

    /**
     * Rounds half up. For example, 7 dp at density 1.5 is 10.5 + 0.5, which gives 11 px.
     */
    fun dp(value: Int): Int =
        (value.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Each offer holds an asset file name and three string keys: title, description and the
     * secondary button's label.
     */
    enum class Offer(
        val artwork: String,
        val title: String,
        val description: String,
        val secondary: String,
    ) {
        PDF("pdf-pro-illustration.png", "pdfProTitle", "pdfProDescription", "pdfProTrial"),
        NOTEBOOK(
            "notebook-pro-illustration.png",
            "notebookProTitle",
            "notebookProDescription",
            "notebookProDismiss"
        );
    }

    private companion object {
        /**
         * Keys are asset paths. Once a reference is cleared, the next dialog decodes the asset
         * again and replaces the entry; entries are never removed.
         */
        val artworkCache = LinkedHashMap<String, WeakReference<Bitmap>>()
        val activeDialogs = WeakHashMap<ProUpgradeDialog, ProUpgradeDialog>()

        // Light Material theme on the hosting activity, with the font scale fixed at 1.
        fun themedContext(activity: Activity): Context =
            ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_NoActionBar).apply {
                val override = Configuration(activity.resources.configuration)
                // Copies the default font scale, which is 1, into the activity's configuration, so
                // the dialog ignores the user's font size setting.
                override.fontScale = Configuration().apply { setToDefaults() }.fontScale
                applyOverrideConfiguration(override)
            }

        /**
         * The primary button has a textPrimary fill with surface-coloured text. The secondary
         * button is transparent with a 1 dp scrim outline. A click only runs action, so closing
         * the dialog is up to the caller's lambda.
         */
        fun createActionButton(
            dialog: ProUpgradeDialog,
            label: String,
            primary: Boolean,
            action: () -> Unit,
        ): TextView = with(dialog) {
            TextView(context).apply {
                text = localize(label)
                tag = label
                setTextColor(if (primary) palette.surface else palette.outline)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                gravity = Gravity.CENTER
                includeFontPadding = false
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                minHeight = dp(52)
                setPadding(dp(14), dp(14), dp(14), dp(14))
                // With a null mask, the ripple is clipped to the rounded content drawable; the
                // primary uses a light ripple and the secondary a faint dark one.
                background = RippleDrawable(
                    ColorStateList.valueOf(if (primary) 0x22ffffff else 0x16000000),
                    roundedBackground(
                        if (primary) palette.textPrimary else Color.TRANSPARENT,
                        26,
                        if (primary) null else palette.scrim,
                    ),
                    null,
                )
                isClickable = true
                isFocusable = true
                accessibilityDelegate = object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfo,
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Reports the view as a Button, so screen readers announce it as a button.
                        info.className = Button::class.java.name
                    }
                }
                setDebouncedClickListener { action() }
            }
        }
    }
}

/**
 * The notebook text for [key] in [languageTag] (the context's first locale when null), read from
 * the notebook strings; the dialog's own context already pins the font scale.
 */
private fun Context.localizedWithoutFontScale(key: String, languageTag: String?): String =
    PaperRenderer.loadLocalizedString(this, key, languageTag ?: resources.configuration.locales.get(0).toLanguageTag())
