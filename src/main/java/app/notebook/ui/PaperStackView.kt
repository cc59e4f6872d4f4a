package app.notebook.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import layout.PreferenceFactory

/**
 * The image is added as a child here, so it must not already have a parent; addView throws
 * otherwise.
 */
class PaperStackView(
    context: Activity,
    image: ImageView,
    flippedPages: Boolean,
) : FrameLayout(context) {

    init {
        val density = resources.displayMetrics.density

        // Let the rotated pages draw outside the view's bounds
        clipChildren = false
        clipToPadding = false

        // Tilt the whole stack when flipped
        rotation = if (flippedPages) -2f else 0f

        // Two pages behind the front one, offset in dp and rotated in degrees
        val pageFill = 0xFFFEFDFB.toInt()
        val outerStroke = 0xFFE7E4DC.toInt()
        // Layer 0 is added first and so draws beneath layer 1, with the larger offset: unflipped,
        // 9 dp right, 4 dp down, turned 5°.
        for (layer in 0..1) {
            val sheet = View(context)
            // The stroke width rounds half a dp to whole pixels: density 3 gives 2 px, density 1
            // gives 1 px.
            val outlineBackground: GradientDrawable = PreferenceFactory.paintTonalSurface(0xFFFFFEFA.toInt())
            // Half-dp edge around each back page
            outlineBackground.setStroke(
                (density * 0.5f + 0.5f).toInt(),
                outerStroke
            )
            sheet.background = outlineBackground
            val tx = if (flippedPages) listOf(5f, 2f)[layer] else listOf(9f, 4f)[layer]
            val ty = if (flippedPages) listOf(2f, 1f)[layer] else listOf(4f, 2f)[layer]
            val rot = if (flippedPages) listOf(4f, 2f)[layer] else listOf(5f, 2.5f)[layer]
            sheet.translationX = tx * density
            sheet.translationY = ty * density
            sheet.rotation = rot
            addView(
                sheet,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            )
        }

        // Attach the provided image as the front page
        image.rotation = if (flippedPages) 2f else -2f
        image.setBackgroundColor(pageFill)
        // Elevation casts a shadow over the back sheets, which have none.
        image.elevation = 4 * density
        addView(
            image,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )

        // Only this container is excluded; the image keeps its own accessibility setting.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }
}
