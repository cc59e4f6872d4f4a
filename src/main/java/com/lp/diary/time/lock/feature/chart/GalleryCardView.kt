/*
 * Builds a clickable card that opens PhotoWallActivity. init inflates the gallery card layout,
 * checks each required child and keeps the ones it uses in cardBinding. It then gives the three
 * preview frames hardware layers and rounded outline providers. The red dot is wired only once the
 * view is attached to a window, because that needs an enclosing activity that is a LifecycleOwner.
 */
package com.lp.diary.time.lock.feature.chart

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import app.callbacks2.Closeables
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.common.core.reddot.RedDotKey
import com.lp.common.core.reddot.RedDotView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import app.onboarding.RoundedOutlineProvider

class GalleryCardView @JvmOverloads constructor(
   context: Context, attrs: AttributeSet? = null
) : MaterialCardView(context, attrs, 0) {

   /**
    * Assigned once in init. It holds the red dot, icon, three preview frames, title and subtitle.
    */
   val cardBinding: GalleryCardBinding

   init {
      val view = LayoutInflater.from(context).inflate(R.layout.gallery_card, this, false)
      addView(view)
      // Every child is required; the first missing one aborts binding
      fun missing(id: Int): Nothing =
         throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
      val redDot = D1_2.n(2131362591, view) as RedDotView? ?: missing(2131362591)
      val icon = D1_2.n(2131362737, view) as ImageView? ?: missing(2131362737)
      // This lookup and the one for 2131363351 only confirm that the child exists. Their results
      // are dropped and not stored in the binding.
      D1_2.n(2131362842, view) as LinearLayout? ?: missing(2131362842)
      val frame1 = D1_2.n(2131363232, view) as FrameLayout? ?: missing(2131363232)
      val frame2 = D1_2.n(2131363233, view) as FrameLayout? ?: missing(2131363233)
      val frame3 = D1_2.n(2131363234, view) as FrameLayout? ?: missing(2131363234)
      D1_2.n(2131363351, view) as FrameLayout? ?: missing(2131363351)
      val title = D1_2.n(2131363861, view) as TextView? ?: missing(2131363861)
      val subtitle = D1_2.n(2131363932, view) as TextView? ?: missing(2131363932)
      cardBinding = GalleryCardBinding(view as ConstraintLayout, redDot, icon, frame1, frame2, frame3, title, subtitle)

      // The layers are set up before the outline providers, with the same settings for each of the
      // three frames.
      enableLayerType(frame1)
      enableLayerType(frame2)
      enableLayerType(frame3)
      frame1.apply {
         outlineProvider = RoundedOutlineProvider(2)
         clipToOutline = false
      }
      frame2.apply {
         outlineProvider = RoundedOutlineProvider(2)
         clipToOutline = false
      }
      frame3.apply {
         outlineProvider = RoundedOutlineProvider(2)
         clipToOutline = false
      }
      // The whole card is the click target, and the activity is started from the view's own
      // context.
      setOnClickListener {
         context.startActivity(Intent(context, PhotoWallActivity::class.java))
      }
   }

   override fun onAttachedToWindow() {
      super.onAttachedToWindow()
      val activity = Closeables.findActivity(context)
      // If the context does not resolve to an activity that is a LifecycleOwner, the red dot is
      // never bound to the GALLERY key.
      if (activity != null && activity is LifecycleOwner) {
         cardBinding.redDot.observeKey(RedDotKey.GALLERY, activity)
      }
   }

   companion object {
      @JvmStatic
      fun enableLayerType(video: FrameLayout) {
         // The paint turns on anti-aliasing, dithering and bitmap filtering for when the layer is
         // drawn.
         val p = Paint().apply {
            this.isAntiAlias = true
            this.isDither = true
            this.isFilterBitmap = true
         }
         video.setLayerType(View.LAYER_TYPE_HARDWARE, p)
      }
   }

}
