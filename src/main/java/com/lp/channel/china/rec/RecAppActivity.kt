package com.lp.channel.china.rec

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.common.util.ColorResolver
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import com.google.android.gms.internal.measurement.D1_2

class RecAppActivity : AppCompatActivity(), ScreenInfoProvider {

    lateinit var binder: RecAppBinding

    override fun getScreenInfo(): ScreenInfo {
            val root = binder.b as ConstraintLayout
            return ScreenInfo(
                activity = this,
                rootView = root,
                contentPanel = root,
                notNeedStatusBarPadding = false,
                notNeedNavigationBarPadding = false,
                isLightBgStatusBar = true
            )
        }

    override fun refreshStatusBarColor(h: AppCompatActivity, e: ScreenInfo) = ColorResolver.refreshStatusBarColor(h, e)
    override fun setPaddingForContentSafe(callback: ((Int, Int) -> Unit)?) = ColorResolver.setPaddingForContentSafe(this, callback)
    override fun setPaddingForContent(e: ScreenInfo, callback: ((Int, Int) -> Unit)?) = ColorResolver.setPaddingForContent(this, e, callback)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val view = LayoutInflater.from(this).inflate(2131558458, null, false)

        // The layout must contain all of these child views; the first missing one is reported
        val missingId: Int? = when {
            D1_2.n<CardView>(2131362027, view) == null -> 2131362027
            D1_2.n<ImageView>(2131362190, view) == null -> 2131362190
            D1_2.n<TextView>(2131362590, view) == null -> 2131362590
            D1_2.n<ImageView>(2131362650, view) == null -> 2131362650
            D1_2.n<TextView>(2131363693, view) == null -> 2131363693
            else -> null
        }
        if (missingId != null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val layout = view as ConstraintLayout
        binder = RecAppBinding(layout, layout)

        setContentView(layout)
        setPaddingForContentSafe(null)

        // Taps within 500 ms of the last handled one are ignored.
        findViewById<View>(2131362027).setDebouncedClickListener(500L) {
            Log.i("RecAppActivity", "onCreate Queue-enter")
        }

        findViewById<View>(2131362190).setDebouncedClickListener(500L) {
            Log.i("RecAppActivity", "onCreate Queue-direct_store")
        }
    }
}

/** The page's views: the root layout, which is also the content laid out under the insets. */
class RecAppBinding(val a: ConstraintLayout, val b: ConstraintLayout)
