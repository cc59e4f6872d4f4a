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
import androidx.work.impl.model.x_2
import app.ui.click.setDefaultDebouncedClick
import app.ui.insets.ScreenInfo
import app.ui.insets.ScreenInfoProvider
import app.ui.screen.applyPaddingForContent
import app.ui.screen.applyPaddingForContentSafe
import app.ui.screen.applyStatusBarColor
import com.google.android.gms.internal.measurement.D1_2

class RecAppActivity : AppCompatActivity(), ScreenInfoProvider {

    lateinit var binder: x_2

    override fun getScreenInfo(): ScreenInfo {
            val root = binder.b as ConstraintLayout
            return ScreenInfo(
                hostActivity = this,
                root = root,
                contentView = root,
                applyPadding = false,
                applyAnimation = false,
                enableSafeArea = true
            )
        }

    override fun refreshStatusBarColor(h: AppCompatActivity?, e: ScreenInfo?) = applyStatusBarColor(h, e)
    override fun setPaddingForContentSafe(callback: (suspend (bottomPadding: Int) -> Unit)?) = applyPaddingForContentSafe(this, null)
    override fun setPaddingForContent(e: ScreenInfo?, callback: (suspend (bottomPadding: Int) -> Unit)?) = applyPaddingForContent(this, e, callback)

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
        binder = x_2(layout, layout, false)

        setContentView(layout)
        setPaddingForContentSafe(null)

        findViewById<View>(2131362027).setDefaultDebouncedClick {
            Log.i("RecAppActivity", "onCreate Queue-enter")
        }

        findViewById<View>(2131362190).setDefaultDebouncedClick {
            Log.i("RecAppActivity", "onCreate Queue-direct_store")
        }
    }
}
