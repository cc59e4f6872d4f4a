// Library copies moved verbatim out of DateTimeHelper; nothing in
// the tree uses a DateTimeHelper in these roles: Toaster's default toast view (createView),
// Glide's no-op disk cache (accept, getCacheFile) and Lottie's empty keyframes wrapper
// (getStartPosition, getSource, isEmpty, getSpeed, isPositionSeekable, isPositionInRange). The
// original class header is kept below. Stays in pending.
package app.common2

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import animation.KeyframePair
import app.image.option.Key
import com.google.common.reflect.L_2
import com.lp.diary.time.lock.application.LockTimeApplication
import imagecache.FileCache
import java.io.File
import keyframe.KeyframeSource
import toast.MessageViewFactory

private class DateTimeHelperLibraryCopies(@JvmField val kind: Int) : ObjectPredicate, MessageViewFactory, FileCache, KeyframeSource,
	MediaSourceInitializer, CancelListener, FlagValueSource {

	/**
	 * Sizes are converted from sp and dp with the application's display metrics. Text size is then
	 * passed as px, so it is not scaled a second time.
	 */
	override fun createView(application: LockTimeApplication): View {
		val view = TextView(application)
		// Setting this id lets code that looks up android.R.id.message find this view.
		view.id = android.R.id.message
		view.gravity = Gravity.CENTER
		view.setTextColor(-285212673)
		view.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, application.resources.displayMetrics)
		)
		val horizontalPadding = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 24.0f, application.resources.displayMetrics
		).toInt()
		val verticalPadding = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 16.0f, application.resources.displayMetrics
		).toInt()
		view.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
		view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		val drawable = GradientDrawable()
		drawable.setColor(-1291845632)
		drawable.cornerRadius = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 10.0f, application.resources.displayMetrics
		)
		view.background = drawable
		view.z = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, application.resources.displayMetrics)
		return view
	}

	override fun accept(key: Key, entry: L_2) {
	}

	override fun getStartPosition(): Float {
		return 0f
	}

	override fun getCacheFile(key: Key): File? {
		return null
	}

	override fun getSource(): KeyframePair {
		throw IllegalStateException("not implemented")
	}

	override fun isEmpty(): Boolean {
		return true
	}

	override fun getSpeed(): Float {
		return 1.0f
	}

	override fun isPositionSeekable(position: Float): Boolean {
		return false
	}

	override fun isPositionInRange(endPosition: Float): Boolean {
		throw IllegalStateException("not implemented")
	}

}
