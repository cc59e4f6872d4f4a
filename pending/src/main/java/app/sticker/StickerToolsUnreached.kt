package app.sticker

import extractor.CardFooterClickListener
import extractor.ExportSettings
import extractor.ItemClickListener
import app.teltador.ImportProgressDialog
import app.common2.FlagProvider
import measurement.ActionHolder
import app.measurement.FlagRegistry
import imaging.CameraImage
import imaging.SafeImageReader
import insets.InsetsSnapshot
import insets.ViewSupport
import capture.CapturedImagePacket
import com.google.android.gms.internal.auth.m_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.F3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.Y3_2
import com.google.android.gms.internal.measurement.Z3_2
import com.google.android.gms.internal.measurement.a4_2
import com.google.android.gms.internal.measurement.i3
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.material.internal.D_2
import com.google.android.material.internal.E_2
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.lp.diary.time.lpsticker.StickerView
import androidx.media3.common.Format
import androidx.paging.F1_2
import androidx.paging.L1
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProcessingUtil
import drawtransform.StickerActionListener
import events.EventDialog
import labels.LabelSource
import modules.ModuleLoader
import modules.PropertyConverter
import navigation.ActivityStarter
import session.SessionLimits
import settings.ReportSettings
import settings.SettingsParser
import subtitle.ParserFactory
import subtitle.TextParser
import timeout.WatchdogTimeout
import tracking.EventTracker
import watchdog.WatchdogThread
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View

// App members of StickerTools moved verbatim: no call site reaches them through StickerTools (dpToPx, startExport,
// the sticker flip listener), and StickerActionListener, StickerView and ActivityStarter exist nowhere.
private class StickerToolsUnreached(@JvmField val kind: Int) : StickerActionListener {

    companion object {

        /**
         * px = dp * (160 / dpi)
         * 或者：
         * px = dp * (getResources().getDisplayMetrics().density);
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int {
            val state = ImportProgressDialog.state
            // The result is truncated toward zero. For example, 10 dp at density 2.625 gives
            // 26.25, which becomes 26 px.
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        @JvmStatic
        fun startExport(exportType: ExportType, uuid: String) {
            val pairs = arrayOf<Pair<String, Any?>>(
                Pair("EXPORT_TYPE", exportType.getTypeIndex()),
                Pair("EXPORT_DIARY_UUID", uuid)
            )
            val activity = com.dylanc.longan.topActivity
            // The export type index and the diary UUID travel as intent extras.
            ActivityStarter.startWithExtras(
                activity,
                ExportActivity::class.java,
                W1_2.x(*pairs),
                "Intent(this, T::class.java).putExtras(bundle)"
            )
        }
    }

    override fun onStickerDown(view: StickerView, event: MotionEvent?) {
       
    }

    override fun flipSticker(view: StickerView, event: MotionEvent?) {
        val sticker = view.currentSticker
        if (sticker != null) {
            sticker.getCenter(view.midPoint)
            // Scaling x by −1 about the sticker's centre mirrors it in place without moving it.
            // Toggling the flag lets a second flip restore the original.
            sticker.matrix.preScale(-1f, 1f, view.midPoint.x, view.midPoint.y)
            sticker.flipped = !sticker.flipped

            // The view must be redrawn for the new matrix to show.
            view.invalidate()
        }
    }

    override fun onStickerUp(view: StickerView, event: MotionEvent?) {
    }

}
