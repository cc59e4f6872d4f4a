package app.tips

import android.graphics.Typeface
import android.view.View

/**
 * One guide tip over [view] (the app's wrapper in the role of TapTargetView's TapTarget): the
 * title and description drawn next to a highlighted circle, with the styling the callers set.
 * Colour fields hold colour resource ids; [highlightColor] holds the theme's weekday colour, a
 * colour resource id or a colour.
 */
class TipsTarget(val view: View?, val title: CharSequence?, val description: CharSequence?) {
    var highlightColor: Int = 0
    var titleAlpha: Float = 1f
    var titleColor: Int = 0
    var descTextSize: Int = 14
    var textAlpha: Float = 1f
    var descriptionColor: Int = 0
    var circleColor: Int = 0
    var titleTypeface: Typeface = Typeface.DEFAULT
    var descTypeface: Typeface = Typeface.DEFAULT
    var cancelable: Boolean = true
    var autoDismiss: Boolean = true
    var dismissOnTargetClick: Boolean = true
    var circleRadius: Int = 44
}
