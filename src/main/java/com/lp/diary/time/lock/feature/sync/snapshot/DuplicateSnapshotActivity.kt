package com.lp.diary.time.lock.feature.sync.snapshot

import android.os.Bundle
import android.text.format.DateFormat
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotBean
import com.lp.diary.time.lock.feature.sync.DuplicateSnapshotException
import java.util.Date

/**
 * Shows the diaries that the cloud holds more than one snapshot of, as found by a sync pass
 * (ActionDispatcher starts it with the DuplicateSnapshotException under [EXTRA_EXCEPTION]): per
 * diary its uuid, the snapshot count and each snapshot's file name and modification time.
 */
class DuplicateSnapshotActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val exception = intent.getSerializableExtra(EXTRA_EXCEPTION) as? DuplicateSnapshotException
        val beans: List<DuplicateSnapshotBean> = exception?.duplicateSnapshotBeanList.orEmpty()
        val pad = dp(16)
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        list.addView(text("Duplicate cloud snapshots", 20f))
        if (beans.isEmpty()) list.addView(text("No duplicate snapshots.", 14f))
        for (bean in beans) {
            list.addView(text("${bean.uuid} (${bean.snapshotCount})", 16f).apply { setPadding(0, pad, 0, 0) })
            for (snapshot in bean.snapshots) {
                val time = snapshot.modifiedTime?.let { DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(it)) } ?: "-"
                list.addView(text("${snapshot.fileName}  $time", 14f))
            }
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    private fun text(value: CharSequence, sizeSp: Float) = TextView(this).apply {
        text = value
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        const val EXTRA_EXCEPTION = "extra_exception"
    }
}
