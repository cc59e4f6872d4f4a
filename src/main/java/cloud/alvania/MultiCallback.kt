/*
 * Serves several unrelated callback roles from one object. The kind number picks the behaviour,
 * and the shared target is cast to whatever that role needs. The back action finishes or pops the
 * activity held in target. The write helpers append to a ByteArrayOutputStream target and rethrow
 * their failures as RuntimeException. The Field constructor sets kind 10 and makes the field
 * accessible so that setFieldValue can write it. Callers must pair each kind with a matching
 * target, because a mismatch fails with ClassCastException at the first cast.
 */
package cloud.alvania

import android.graphics.Rect
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.appcompat.view.menu.MenuBuilder
import backaction.BackActionListener
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lp.common.uimodule.progress.WaitProgressDialogFragment
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import com.lp.diary.time.lock.feature.timeline.TimelineFragment
import app.notebook.filter.SelectionCallback
import diary.search.DiarySearchFilterParam
import com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity
import com.lp.diary.time.lock.feature.topbar.JournalTopBar
import com.lp.diary.time.lock.feature.trash.RecycleBinActivity
import editorevents.EditorScrollListener
import org.bouncycastle.util.Encodable
import per.goweii.layer.design.cupertino.CupertinoModalityLayer
import per.goweii.layer.dialog.DialogLayer
import per.goweii.layer.notification.NotificationLayer
import progresslistener.ProgressDialogListener
import richeditor.view.HyperTextEditorView as RichEditorView
import com.lp.common.uimodule.switcher.SwitchButton.OnCheckedChangeListener as SwitchChangeListener
import app.toast.ToastHelper
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.lang.reflect.Field
import java.util.concurrent.ConcurrentHashMap

class MultiCallback :
    // (the backup progress, timeline style switch, top bar and editor scroll roles: see MultiCallbackUnreached.kt)
    BackActionListener, SelectionCallback, textedit.SelectionCallBack {
    /**
     * Fixed at construction, it selects the branch in onNavigateBack and toString.
     */
    val kind: Int
    /**
     * Held as Any and cast at each use, it stays null after the Boolean constructor.
     */
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The flag is ignored and only kind is stored.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(field: Field) {
        this.kind = 10
        this.target = field
        field.isAccessible = true
    }

    /**
     * Kinds 12, 13 and 18 each have their own target type, and any other kind is cast to
     * RecycleBinActivity.
     */
    override fun onNavigateBack() {
        when (kind) {
            12 -> (target as ExportActivity).finish()
            13 -> (target as ThirdPartyImportSourceActivity).finish()
            18 -> (target as TagLabMangerActivity).onBackPressedDispatcher.onBackPressed()
            else -> (target as RecycleBinActivity).finish()
        }
    }

    /**
     * Failures from write come back as RuntimeException with the same message.
     */
    fun writeBytes(bytes: ByteArray) {
        try {
            (target as ByteArrayOutputStream).write(bytes)
        } catch (e: Exception) {
            throw RuntimeException(e.message, e)
        }
    }

    /**
     * Writes i big-endian as four bytes, high byte first. For example, 0x01020304 gives 01, 02,
     * 03, 04. Each write keeps only the low eight bits of its argument, so the byte conversion
     * changes no output.
     */
    fun writeInt(i: Int) {
        val output = target as ByteArrayOutputStream
        output.write((i ushr 24).toByte().toInt())
        output.write((i ushr 16).toByte().toInt())
        output.write((i ushr 8).toByte().toInt())
        output.write(i.toByte().toInt())
    }

    /**
     * IllegalAccessException becomes AssertionError because the Field constructor already made the
     * field accessible.
     */
    fun setFieldValue(obj: Serializable, fieldValue: Any?) {
        try {
            (target as Field).set(obj, fieldValue)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    /**
     * Returns null for a null target, otherwise the target's toString text.
     */
    fun getValueText(): String? {
        val value = target
        if (value == null) {
            return null
        } else {
            var text = value.toString()
            return text
        }
    }

    /**
     * Reading encoded sits inside the try, so its failures surface as RuntimeException just like
     * write failures.
     */
    fun writeEncoded(value: Encodable) {
        try {
            (target as ByteArrayOutputStream).write(value.encoded)
        } catch (e: Exception) {
            throw RuntimeException(e.message, e)
        }
    }

    override fun onSelected(selection: DiarySearchFilterParam) {
        // Kind 26: the filter sheet's choice goes to the timeline that owns the top bar.
        ((target as JournalTopBar).appThemeHolder?.target as TimelineFragment?)?.observeFilters(selection)
    }

    override fun onSelectionChanged(selectionStart: Int, selectionEnd: Int) {
        // Kind 16: a body text's selection becomes the editor's last selection, as for the title.
        val editor = target as richeditor.view.HyperTextEditorView
        val edit = editor.lastFocusEdit
        // A selection is kept only when there is a focused edit and a forward, non-empty range.
        // For example, 3..3 or -1..5 sets lastSelection to null.
        editor.lastSelection = if (edit != null && selectionStart >= 0 && selectionEnd > selectionStart)
            richeditor.view.ActiveSelectionSnapshot(edit, selectionStart, selectionEnd) else null
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 21 shows the target's own text and throws on a null target, while other kinds
            // use the default identity text.
            21 -> target!!.toString()
            else -> super.toString()
        }
    }
}
