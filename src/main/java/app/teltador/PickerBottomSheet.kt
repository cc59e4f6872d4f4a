/*
 * Builds, entirely in code, a bottom-sheet dialog that offers camera, gallery and video import
 * plus a close button, coloured for the current dark or light theme. The constructor picks all
 * colours once, then stacks a drag handle, a title row and a rounded list of option rows inside a
 * scroll view. Each row's click goes through PickerOptionClick with its Option, whose action is
 * one of the three actions passed in. Window insets then set the outer padding. When the dialog
 * shows, the sheet container is made transparent, fully expanded and redrawn once.
 */
package app.teltador

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.core.graphics.ColorUtils
import app.launch.BaseActivity
import app.teltador.OptionRoleDelegate as ThemeAccessibilityDelegate
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.teltador.PickerOptionClick as OptionClickListener
import app.ui.clicks.ClickDispatcher
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lp.diary.time.lock.R

internal class PickerBottomSheet(
    val bsActivity: BaseActivity,
    browseMedia: MediaBrowseAction,
    takePhoto: PickerSheetAction,
    recordVideo: PickerSheetAction,
) : BottomSheetDialog(bsActivity, R.style.ImportBottomSheetDialog) {

    /**
     * Converts dp to whole pixels by the screen density, truncating: 16 dp at density 2.75 gives
     * 44 px, and 1 dp at density 0.75 gives 0.
     */
    fun level(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    init {
        // Dark mode comes from the transition manager's current theme if it is a ThemeColors,
        // otherwise from the default theme. Any exception is printed and light colours are used.
        val dark = try {
            val current = ThemeTransitionManager.instance.currentTheme() as? ThemeColors
            (current ?: ThemeManager.defaultTheme()).isDarkMode()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val backgroundColor = context.getColor(
            if (dark) R.color.base_primaryDarkColor else R.color.picker_material_background,
        )
        val stroke = context.getColor(
            if (dark) R.color.base_accessoryColor else R.color.base_secondaryColor,
        )
        val rowRule = context.getColor(
            if (dark) R.color.picker_divider_dark else R.color.picker_divider,
        )
        val title = context.getColor(
            if (dark) R.color.picker_text_primary else R.color.picker_text_dark,
        )
        val icon = context.getColor(
            if (dark) R.color.picker_text_secondary else R.color.picker_text_secondary_dark,
        )
        // Press colour for every ripple: the title colour at alpha 0x1F, which is 31 of 255, about
        // 12% opacity.
        val stateColors = ColorStateList.valueOf(ColorUtils.setAlphaComponent(title, 0x1F))

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(level(16), level(10), level(16), level(24))
            background = GradientDrawable().apply {
                setColor(backgroundColor)
                val r = level(30).toFloat()
                // cornerRadii takes x and y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded, by 30 dp.
                cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
            }
        }

        // Drag handle: a centred 36 by 4 dp pill in the icon colour at alpha 0x5A (90 of 255),
        // hidden from accessibility.
        root.addView(
            View(context).apply {
                background = GradientDrawable().apply { setColor(ColorUtils.setAlphaComponent(icon, 0x5A)) }.apply {
                    cornerRadius = level(2).toFloat()
                }
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            },
            LinearLayout.LayoutParams(level(36), level(4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = level(12)
            },
        )

        root.addView(
            LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                // The title has zero width with weight 1, so it fills whatever the 44 dp close
                // button and its 12 dp margin leave. It is announced as a heading.
                addView(
                    TextView(context).apply {
                        id = R.id.base_activity_media_import_title
                        setText(R.string.base_activity_media_import_title)
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
                        setTypeface(getTypeface(), Typeface.BOLD)
                        setTextColor(title)
                        minimumHeight = level(44)
                        gravity = Gravity.CENTER_VERTICAL
                        ViewCompat.setAccessibilityHeading(this, true)
                    },
                    LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f,
                    ).apply {
                        marginEnd = level(12)
                    },
                )
                addView(
                    ImageButton(context).apply {
                        id = R.id.base_activity_media_import_close
                        setImageResource(R.drawable.ic_baseline_close_24)
                        imageTintList = ColorStateList.valueOf(icon)
                        setPadding(level(12), level(12), level(12), level(12))
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        contentDescription = context.getString(R.string.close)
                        // RippleDrawable takes a colour, a content layer and a mask. Here the
                        // content is a stroke-coloured oval inset 4 dp, and the white oval mask
                        // has the same inset, so the press ripple stays inside that circle.
                        background =
                            RippleDrawable(
                                stateColors,
                                InsetDrawable(GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(stroke)
                                }, level(4)),
                                InsetDrawable(GradientDrawable().apply {
                                    shape = GradientDrawable.OVAL
                                    setColor(Color.WHITE)
                                }, level(4)),
                            )
                        setOnClickListener(
                            ClickDispatcher(18, this@PickerBottomSheet)
                        )
                    },
                    LinearLayout.LayoutParams(level(44), level(44)),
                )
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                bottomMargin = level(16)
            },
        )

        val options = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(stroke)
                cornerRadius = level(16).toFloat()
            }
            // Clips the rows, whose own backgrounds are rectangles, to this background's 16 dp
            // rounded outline, so the group shows rounded corners.
            clipToOutline = true
        }

        // List order is display order from top to bottom: camera, gallery, video.
        val entries = listOf(
            Option(
                R.id.base_activity_picker_camera,
                R.string.base_activity_camera,
                R.drawable.ic_photo_camera_24,
                takePhoto
            ),
            Option(
                R.id.base_activity_picker_gallery,
                R.string.base_activity_media_import_option,
                R.drawable.ic_photo_gallery_24dp,
                browseMedia
            ),
            Option(
                R.id.base_activity_picker_camera_video,
                R.string.base_activity_camera_video,
                R.drawable.sym_action_camera_24,
                recordVideo
            ),
        )
        entries.forEachIndexed { index, option ->
            options.addView(
                LinearLayout(context).apply {
                    id = option.id
                    gravity = Gravity.CENTER_VERTICAL
                    minimumHeight = level(68)
                    setPadding(level(16), level(18), level(16), level(18))
                    // The row itself is focusable and carries the label as its description, while
                    // the icon, text and chevron are hidden from accessibility. A screen reader
                    // therefore reads one item per row.
                    isFocusable = true
                    contentDescription = context.getString(option.label)
                    // With no content layer and a zero-radius white mask, the ripple fills the
                    // whole rectangular row, and the group's clip rounds the first and last rows.
                    background = RippleDrawable(stateColors, null, GradientDrawable().apply { setColor(Color.WHITE) }.apply {
                        cornerRadius = level(0).toFloat()
                    })
                    setOnClickListener(OptionClickListener(this@PickerBottomSheet, 14, option))
                    ViewCompat.setAccessibilityDelegate(this, ThemeAccessibilityDelegate(1))

                    addView(
                        ImageView(context).apply {
                            setImageResource(option.icon)
                            imageTintList = ColorStateList.valueOf(title)
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        },
                        LinearLayout.LayoutParams(level(24), level(24)),
                    )
                    // Weight 1 with zero width lets the label take all the space between the 24 dp
                    // icon and the 18 dp chevron.
                    addView(
                        TextView(context).apply {
                            setText(option.label)
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                            setTextColor(title)
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        },
                        LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                            marginStart = level(16)
                            marginEnd = level(16)
                        },
                    )
                    addView(
                        ImageView(context).apply {
                            setImageResource(R.drawable.ic_baseline_chevron_right_24)
                            // blendARGB at 0.45 mixes 55% title colour with 45% background colour,
                            // so the chevron is dimmer than the label.
                            imageTintList = ColorStateList.valueOf(
                                ColorUtils.blendARGB(
                                    title,
                                    backgroundColor,
                                    0.45f
                                )
                            )
                            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        },
                        LinearLayout.LayoutParams(level(18), level(18)),
                    )
                },
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ),
            )
            // Dividers go only between rows, so three entries give two dividers. The 56 dp start
            // margin equals the 16 dp padding plus the 24 dp icon plus the 16 dp label margin, so
            // each divider starts under the label text.
            if (index != entries.lastIndex) {
                options.addView(
                    View(context).apply {
                        setBackgroundColor(rowRule)
                    },
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        level(1),
                    ).apply {
                        marginStart = level(56)
                        marginEnd = level(16)
                    },
                )
            }
        }

        // The NestedScrollView lets the rows scroll when the sheet is shorter than their full
        // height.
        val scrollView = NestedScrollView(context).apply {
            addView(options)
        }
        root.addView(
            scrollView,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ),
        )

        setContentView(root)

        // Replaces the initial padding: the top becomes 8 dp, and the bottom becomes the combined
        // system bar and IME bottom inset plus 16 dp. For example, a 96 px navigation bar at
        // density 3 gives 96 + 48 = 144 px. Returning the insets unchanged leaves them for child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(
            root
        ) { view, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
            )
            view.setPadding(
                level(16),
                level(8),
                level(16),
                bars.bottom + level(16),
            )
            scrollView.setPadding(0, 0, 0, level(8))
            insets
        }

        setOnShowListener {
            // design_bottom_sheet is the Material container around the content. If it can't be
            // found, the rest of the show setup is skipped.
            val bottomSheet = findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return@setOnShowListener
            // A transparent container lets the root's own rounded top corners show instead of the
            // container's background.
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            // With fit-to-contents and STATE_EXPANDED, the sheet opens at the full height of its
            // content.
            BottomSheetBehavior.from(bottomSheet).apply {
                isFitToContents = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
            // Passes true only when the sheet uses its light colours.
            bsActivity.setLightNavigationBar(!dark)
            // A one-shot pre-draw listener: on the next frame it removes itself and invalidates
            // the root so it draws once more. It returns true so that frame still draws.
            root.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        root.viewTreeObserver.removeOnPreDrawListener(this)
                        root.invalidate()
                        return true
                    }
                },
            )
        }
    }

    /** One row of the sheet: its view id, label and icon, and what a tap on it runs. */
    class Option(val id: Int, val label: Int, val icon: Int, val action: () -> Any?)
}
