/*
 * Gathers app-wide helpers in the companion object of an abstract class: button and text styling,
 * asset icon loading, argument checks, byte and rotation conversions, random ranges and hand-built
 * WorkManager setup. The companion field appInstance is shared state and must be assigned before
 * context is read. The instance methods enqueue and enqueueUniqueWork read context when they get
 * the WorkStarter instance. Subclasses supply insertTextAt. insertRichTextItem calls it after
 * choosing a position in a HyperTextEditorView from its last focused field and cursor, then adds a
 * text field beside the new item through NotebookImportUtils.
 */
package app.dispatch4

import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.ExistingWorkPolicy
import androidx.work.impl.WorkDatabase
import app.diary.importer.NotebookImportUtils
import app.lifecycle.task.LockUtils
import app.calveno.CalveNoItemView
import app.wrap.LiteralSplitter
import com.google.android.gms.internal.measurement.w1_2
import com.lp.diary.time.lock.application.LockTimeApplication
import layout.PreferenceFactory
import richeditor.view.HyperTextEditorView
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor as WorkTaskExecutor
import androidx.work.impl.constraints.trackers.Trackers as ConstraintTrackers
import androidx.work.impl.WorkManagerImpl as WorkStarter
import androidx.work.impl.WorkContinuationImpl as WorkChain
import androidx.work.impl.Processor as DatabaseHolder
import androidx.work.impl.RescheduleMigration as ActivityFlow
import java.io.IOException
import kotlin.random.Random

abstract class AppUtils {
    companion object {
        /**
         * Set by the application; context, enqueue and enqueueUniqueWork read it, and reading it
         * before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var appInstance: LockTimeApplication

        /** The application context: the instance LockTimeApplication stores in appInstance. */
        val context: Context get() = appInstance

        fun styleButton(button: Button, selected: Boolean, keepTransparent: Boolean) {
            val context = button.context
            // Dark mode is read from the button's own configuration through the night mask; each
            // color choice below has one dark and one light value.
            val dark = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val selectedBg = -1
            val unselectedText = -1711655
            val unselectedBg = -13553877
            val disabledBg = -12830154
            val pressedBg = -3160395
            val pressedText = -14738151
            val density = button.resources.displayMetrics.density
            // Order matters: a selected but disabled button takes the disabled background even
            // when keepTransparent is set, and keepTransparent then wins over the plain selected
            // state.
            val bg = if (selected && !button.isEnabled) {
                if (dark) disabledBg else -2697778
            } else if (keepTransparent) {
                if (dark) -15198444 else selectedBg
            } else if (selected) {
                if (dark) pressedBg else -13882583
            } else {
                if (dark) unselectedBg else -592141
            }
            // Text color depends only on selected and dark mode, not on enabled or
            // keepTransparent.
            val textColor = if (!selected) {
                if (dark) unselectedText else -13882583
            } else {
                if (dark) pressedText else -1
            }
            button.setTextColor(textColor)
            // The ripple color differs for selected and unselected buttons; the rounded corner
            // radius is 26 dp in pixels, e.g. 78 px at density 3.
            val ripple = ColorStateList.valueOf(if (selected) 587202559 else 268435456)
            val drawable = PreferenceFactory.colorDrawable(bg)
            drawable.cornerRadius = 26 * density
            button.background = RippleDrawable(ripple, drawable, null)
        }

        /**
         * && binds tighter than ||, so ThreadDeath is always rethrown while VirtualMachineError is
         * rethrown only when it is not an OutOfMemoryError; null and every other throwable return
         * normally.
         */
        fun throwIfFatal(throwable: Throwable?) {
            if (throwable is ThreadDeath || throwable is VirtualMachineError && throwable !is OutOfMemoryError) {
                throw throwable as Throwable
            }
        }

        /**
         * Walks the cause chain starting with the throwable itself and returns normally when no
         * CancellationException is found.
         */
        fun rethrowMediaPickerResultBoundaryCancellation(throwable: Throwable) {
            // A cancellation wrapped as the cause of a stream failure is rethrown unwrapped, so it
            // is not reported as a resource failure.
            var cause: Throwable? = throwable
            while (cause != null) {
                if (cause is java.util.concurrent.CancellationException) throw cause
                cause = cause.cause
            }
        }

        /**
         * Maps 0..3 to multiples of 90 degrees, e.g. 2 gives 180; any other value throws.
         */
        fun surfaceRotationToDegrees(surfaceRotation: Int): Int {
            val i = surfaceRotation
            return when (i) {
                0 -> 0
                1 -> 90
                2 -> 180
                3 -> 270
                else -> throw IllegalArgumentException("Unsupported surface rotation: $surfaceRotation")
            }
        }

        /**
         * Maps 0..4 to one more than the input, e.g. 3 gives 4; anything else, including
         * negatives, gives 0.
         */
        fun orientationToSurfaceRotation(orientation: Int): Int {
            return when (orientation) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                else -> 0
            }
        }

        /**
         * Writes four bytes lowest first at offset..offset+3, e.g. 0x01020304 becomes 04 03 02 01;
         * the array needs four bytes from offset or indexing throws.
         */
        fun writeIntLittleEndian(destination: ByteArray, value: Int, offset: Int) {
            destination[offset + 0] = (value shr 0).toByte()
            destination[offset + 1] = (value shr 8).toByte()
            destination[offset + 2] = (value shr 16).toByte()
            destination[offset + 3] = (value shr 24).toByte()
        }

        fun readIntLittleEndian(offset: Int, source: ByteArray): Int {
            // Reverses writeIntLittleEndian. Each byte is masked with 0xFF before shifting, so a
            // byte of -1 adds 255 instead of sign-extended ones. The and and shl infix calls share
            // one precedence and run left to right.
            return (source[offset + 0].toInt() and 0xFF shl 0) or
                    (source[offset + 1].toInt() and 0xFF shl 8) or
                    (source[offset + 2].toInt() and 0xFF shl 16) or
                    (source[offset + 3].toInt() and 0xFF shl 24)
        }

        /**
         * Compares byteCount bytes of a from aOffset with b from bOffset and stops at the first
         * difference; byteCount 0 returns true without touching b, otherwise a null b throws
         * NullPointerException.
         */
        fun usBytesEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray?): Boolean {
            for (i in 0 until byteCount) {
                if (a[i + aOffset] != b!![i + bOffset]) return false
            }
            return true
        }

        /**
         * Builds the text for an empty half-open range, e.g. from 5 and until 5 gives "Random
         * range is empty: [5, 5)."
         */
        fun randomRangeEmptyMessage(from: Number?, until: Number?): String {
            return "Random range is empty: [$from, $until)."
        }

        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // offset or byteCount is negative when either is, since bitwise or keeps the sign bit.
            // The last test subtracts so offset + byteCount cannot overflow. For example, size 10,
            // offset 8, byteCount 3 throws because 10 - 8 < 3.
            if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        fun checkRadix(radix: Int) {
            // 2..36 covers the ten digits plus 26 letters.
            if (radix !in 2..36) {
                throw IllegalArgumentException("radix " + radix + " was not in valid range " + IntRange(2, 36))
            }
        }

        /**
         * Wires a WorkStarter by hand: the configuration's executor backs the task executor, whose
         * serial executor runs database work, and the same context, task executor, database and
         * holder are shared by both schedulers and the returned instance.
         */
        fun createWorkManager(context: Context, configuration: androidx.work.Configuration): WorkStarter {
            val executorService = configuration.executor
            val taskExecutor = WorkTaskExecutor(executorService)
            val applicationContext = context.applicationContext
            val serialExecutor = taskExecutor.serialTaskExecutor
            // The boolean resource selects an in-memory database.
            val useInMemoryDatabase = context.resources.getBoolean(2131034119)
            val clock = configuration.clock
            // Room builds the work database with all of WorkManager's schema migrations; the
            // boolean resource above selects an in-memory one.
            val workDatabase = WorkDatabase.create(applicationContext, serialExecutor, clock, useInMemoryDatabase)
            // One set of constraint trackers is passed to the greedy scheduler and to the returned
            // instance.
            val trackers = ConstraintTrackers(context.applicationContext, taskExecutor)
            val holder = DatabaseHolder(context.applicationContext, configuration, taskExecutor, workDatabase)
            // The same two schedulers WorkManager sets up itself: the platform job scheduler for
            // background work and the greedy scheduler for work whose constraints are met now.
            val list = listOf<androidx.work.impl.Scheduler>(
                androidx.work.impl.background.systemjob.SystemJobScheduler(applicationContext, workDatabase, configuration),
                androidx.work.impl.background.greedy.GreedyScheduler(
                    applicationContext, configuration, trackers, holder,
                    androidx.work.impl.WorkLauncherImpl(holder, taskExecutor), taskExecutor
                )
            )
            // Work that finishes is followed by scheduling what depends on it.
            androidx.work.impl.Schedulers.registerRescheduling(list, holder, serialExecutor, workDatabase, configuration)

            // The returned instance gets the same scheduler list that was registered for
            // rescheduling above.
            return WorkStarter(context.applicationContext, configuration, taskExecutor, workDatabase, list, holder, trackers)
        }

        /**
         * Equal chars match at once, and without ignoreCase nothing else does. Otherwise both are
         * uppercased, and the uppercased pair is also lowercased because some case mappings agree
         * only one way. For example, 'a' and 'A' both uppercase to 'A'.
         */
        fun charsEqualIgnoreCase(char1: Char, char2: Char, ignoreCase: Boolean): Boolean {
            if (char1 == char2) {
                return true
            }
            if (!ignoreCase) {
                return false
            }

            val upper1 = char1.uppercaseChar()
            val upper2 = char2.uppercaseChar()
            return upper1 == upper2 || upper1.lowercaseChar() == upper2.lowercaseChar()
        }

        /**
         * Advances the reader before reading, then wraps the string it returns in a
         * LiteralSplitter.
         */
        fun readNextString(reader: TextReader): LiteralSplitter {
            reader.advance()
            val keyBytes = reader.nextString()
            val s = LiteralSplitter(keyBytes)
            return s
        }

        /**
         * Gets the image rotation relative to the destination.
         */
        fun getRelativeImageRotation(destRotationDegrees: Int, sourceRotationDegrees: Int, isOppositeFacing: Boolean): Int {
            // Example: source 90, dest 270, opposite facing gives (90-270+360)%360 = 180; same
            // facing gives (90+270)%360 = 0. The +360 keeps the opposite-facing result
            // non-negative for inputs in 0..359.
            val result: Int
            if (isOppositeFacing) {
                result = (sourceRotationDegrees - destRotationDegrees + 360) % 360
            } else {
                result = (sourceRotationDegrees + destRotationDegrees) % 360
            }
            val tag = "CameraOrientationUtil"
            // The message is built only when w1_2.y(2, tag) returns true, then passed with the tag
            // to w1_2.k.
            if (w1_2.y(2, tag)) {
                val log = "getRelativeImageRotation: destRotationDegrees=" +
                        destRotationDegrees +
                        ", sourceRotationDegrees=" +
                        sourceRotationDegrees +
                        ", isOppositeFacing=" +
                        isOppositeFacing +
                        ", result=" +
                        result
                w1_2.k(tag, log)
            }
            return result
        }

        /**
         * Determines if a content [Uri] is part of the [MediaStore][android.provider.MediaStore]
         * based on [Uri.getAuthority].
         */
        fun isMediaContentUri(maybeMediaStoreUri: Uri?): Boolean {
            // Null, other schemes such as file, and any other authority all give false; the
            // authority must equal "media" exactly.
            return maybeMediaStoreUri != null &&
                    ContentResolver.SCHEME_CONTENT == maybeMediaStoreUri.scheme &&
                    "media" == maybeMediaStoreUri.authority
        }

        /**
         * Throws IllegalArgumentException with a fixed message when status is false.
         */
        fun checkTrue(status: Boolean) {
            if (!status) {
                throw IllegalArgumentException("Must be true")
            }
        }

        /**
         * Both JDK tests are combined so tabs and newlines count, as well as Unicode space
         * separators such as the no-break space.
         */
        fun isBlankChar(char: Char): Boolean = Character.isWhitespace(char) || Character.isSpaceChar(char)

        /**
         * Random.nextInt(from, until) excludes until, so end + 1 is passed; e.g. 1..6 calls
         * nextInt(1, 7).
         */
        fun Random.Default.nextIntInRange(range: IntRange): Int {
            if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
            val start = range.first
            val end = range.last
            return if (end < Int.MAX_VALUE) {
                nextInt(start, end + 1)
            } else if (start > Int.MIN_VALUE) {
                nextInt(start - 1, end) + 1
            } else {
                // Only the full Int range reaches here, where every Int is valid, so plain
                // nextInt() is used.
                nextInt()
            }
        }

        /**
         * Null and "" throw; a blank string such as " " passes.
         */
        fun requireNonEmpty(value: String?) {
            if (value.isNullOrEmpty()) {
                throw IllegalArgumentException("String must not be empty")
            }
        }

        /**
         * Same test as requireNonEmpty but with the caller's message, which may itself be null.
         */
        fun requireNonEmptyWithMessage(value: String?, message: String?) {
            if (value.isNullOrEmpty()) {
                throw IllegalArgumentException(message)
            }
        }

        fun requireNonNull(`object`: Any?) {
            if (`object` == null) {
                throw IllegalArgumentException("Object must not be null")
            }
        }

        /**
         * Keeps the text on one line with an ellipsis at the end if it still overflows, and lets
         * the size shrink uniformly from maxSize to minSize in 1 dp steps.
         */
        fun configureSingleLineText(view: TextView, minSize: Int, maxSize: Int) {
            view.maxLines = 1
            view.ellipsize = android.text.TextUtils.TruncateAt.END
            view.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_DIP)
        }

        fun loadIconDrawable(context: Context, iconName: String, sizeDp: Int, tint: Int): BitmapDrawable {
            // The asset path is "icons/<type>-<iconName>.png", with type video only for
            // download-04 and pdf for every other name, e.g. "share" opens icons/pdf-share.png.
            val fileType = if (iconName == "download-04") "video" else "pdf"
            // use closes the stream even if decoding throws; a missing asset makes open throw
            // IOException.
            val bitmap = context.assets.open("icons/" + fileType + "-" + iconName + ".png").use { input ->
                BitmapFactory.decodeStream(input)
            }
            val drawable = BitmapDrawable(context.resources, bitmap)
            // Rounds dp to pixels: 20 dp at density 2.625 gives 52.5 + 0.5 = 53 px, and the bounds
            // are square.
            val sizePx = (sizeDp * context.resources.displayMetrics.density + 0.5f).toInt()
            drawable.setBounds(0, 0, sizePx, sizePx)
            drawable.setTint(tint)
            return drawable
        }

        /**
         * Always loads at 20 dp; the caller's tint is used unless the theme flag replaces it.
         */
        fun loadIconDrawableDefault(context: androidx.appcompat.app.AppCompatActivity, iconName: String, tint: Int, theme: Int): BitmapDrawable {
            // Bit 8 of the mask selects the default tint.
            val tint2 = if ((theme and 8) != 0) Color.rgb(44, 43, 41) else tint
            return AppUtils.loadIconDrawable(context, iconName, 20, tint2)
        }
    }

    /**
     * Supplied by subclasses; insertRichTextItem calls it with a position in the editor's item
     * layout before adding the text field that follows.
     */
    abstract fun insertTextAt(position: Int, richName: String)

    /**
     * Wraps the single request, which may be null, in a list and enqueues it as a chain with no
     * unique name and KEEP policy, on the instance WorkStarter.getInstance returns for the
     * application context.
     */
    open fun enqueue(request: androidx.work.WorkRequest?): androidx.work.Operation {
        val listOf = listOf(request)
        // The work manager instance for the application context.
        val workStarter = WorkStarter.getInstance(context)
        if (listOf.isEmpty()) throw IllegalArgumentException("enqueue needs at least one WorkRequest.")

        return WorkChain(workStarter, null, ExistingWorkPolicy.KEEP, listOf).enqueue()
    }

    /**
     * Like enqueue but under uniqueWorkName, where existingWorkPolicy decides what happens to work
     * already queued under that name.
     */
    open fun enqueueUniqueWork(uniqueWorkName: String?, existingWorkPolicy: ExistingWorkPolicy, request: androidx.work.WorkRequest?): androidx.work.Operation {
        val listOf = listOf(request)
        val workStarter = WorkStarter.getInstance(context)
        return WorkChain(workStarter, uniqueWorkName, existingWorkPolicy, listOf).enqueue()
    }

    /**
     * Does nothing for an empty name. Otherwise the last focused field picks the spot: the end
     * when the title or nothing has focus, beside or inside a body field by cursor, or after a
     * to-do item.
     */
    open fun insertRichTextItem(richName: String, editorView: HyperTextEditorView) {
        if (!TextUtils.isEmpty(richName)) {
            try {
                val focusedEditText = editorView.lastFocusEditText
                // The item goes at childCount, which is 0 when the layout is null, and a text
                // field is added at the next index.
                if (focusedEditText != null && editorView.isTitleEditText(focusedEditText)) {
                    val index = editorView.getAllItemLayout()?.childCount ?: 0
                    insertTextAt(index, richName)
                    NotebookImportUtils.insertText(editorView, index + 1, "", true, false, 20)
                } else if (editorView.lastFocusEditText == null) {
                    val index = editorView.getAllItemLayout()?.childCount ?: 0
                    insertTextAt(index, richName)
                    NotebookImportUtils.insertText(editorView, index + 1, "", true, false, 20)
                } else {
                    val lastEdit = editorView.lastFocusEditText!!
                    val editable = lastEdit.text
                    val cursorPos = editorView.lastFocusEditText!!.selectionStart
                    // The focused field's text is split at the cursor, and its index in the item
                    // layout picks the branch below.
                    val contentBefore: CharSequence = editable.subSequence(0, cursorPos)
                    val contentAfter: CharSequence = editable.subSequence(cursorPos, editable.length)
                    val index = editorView.getAllItemLayout()!!.indexOfChild(editorView.lastFocusEditText)
                    if (index != -1) {
                        // An empty field or a cursor at the end puts the item after the field; a
                        // cursor at the start places it at the field's own index; a cursor
                        // mid-text splits the field.
                        if (editable.isEmpty()) {
                            insertTextAt(index + 1, richName)
                            NotebookImportUtils.insertText(editorView, index + 2, "", true, false, 20)
                        } else if (contentBefore.length == 0) {
                            insertTextAt(index, richName)
                            NotebookImportUtils.insertText(editorView, index, "", true, false, 20)
                        } else if (contentAfter.length == 0) {
                            insertTextAt(index + 1, richName)
                            NotebookImportUtils.insertText(editorView, index + 2, "", true, false, 20)
                        } else {
                            // Example: a field at 3 holding "abcdef" with the cursor after c keeps
                            // "abc", the item goes to 4 and "def" moves into a new field at 5.
                            editorView.lastFocusEditText!!.setText(contentBefore)
                            insertTextAt(index + 1, richName)
                            NotebookImportUtils.insertText(editorView, index + 2, contentAfter, true, false, 20)
                        }
                    } else {
                        // The focused field sits inside a to-do item; insert after that item.
                        val entry = editorView.lastFocusEditText
                        val todoItemView = entry?.parent?.parent
                        // Nothing is inserted when two levels up is not a CalveNoItemView or its
                        // init data is null.
                        if (todoItemView is CalveNoItemView) {
                            val details = todoItemView.getCalveNoItemViewInitData()
                            if (details != null) {
                                val todoLayoutView = details.calveNoListLayoutView
                                val targetIndex = editorView.indexOfItem(todoLayoutView)
                                // Takes the child just before the to-do layout; focus returns
                                // there only if it is an EditText.
                                val checkBox = editorView.getAllItemLayout()?.getChildAt(targetIndex - 1)
                                insertTextAt(targetIndex + 1, richName)
                                NotebookImportUtils.insertText(editorView, targetIndex + 1, "", false, false, 60)
                                if (checkBox is EditText) {
                                    // Focus returns to that field, with the cursor after its text.
                                    checkBox.post { checkBox.requestFocus(); LockUtils.moveCursorToEnd(checkBox) }
                                }
                            }
                        }
                    }
                }
                // Runs after every branch, even those that insert nothing; any exception skips
                // both calls and is only printed.
                editorView.hideSoftInput()
                editorView.onParseFinished()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
