/*
 * Stands in for several bound one-argument function references with one class. The kind chosen at
 * construction fixes the receiver, owner class, method name and JVM signature given to
 * FunctionReferenceImpl, and invoke switches on the same kind to call the matching method. Kinds 3
 * and 4 map a string id to a label or mood name, kind 0 passes a number to a DoubleListener
 * callback, and any kind not listed in invoke updates an editor's character count. Kinds 1, 2 and
 * 5 through 14 throw IllegalStateException.
 */
package app.notebook.ui

import android.database.Cursor
import android.view.View
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import mood.loader.MoodLoaderManager
import weather.WeatherCatalog
import kotlin.jvm.internal.FunctionReferenceImpl

internal class FunctionReferenceAdapter : FunctionReferenceImpl, Function1<Any?, Any?> {
    /**
     * Each constructor and invoke read this one value, so they must map the same number to the
     * same target; a mismatch leaves invoke with a failed cast on receiver.
     */
    private val kind: Int

    /** References bound to the shared lookup and reporter instances. */
    constructor(kind: Int) : super(
        1,
        when (kind) {
            // Kinds 5 and 9 throw from error() here, before the name and signature choices below
            // are evaluated. Example: kind 3 binds WeatherCatalog with getLabelFor, and invoke
            // then returns receiver.getLabelFor(p1).
            4 -> MoodLoaderManager
            5, 9 -> error("tag $kind: unreached, see FunctionReferenceAdapterUnreached.kt")
            else -> WeatherCatalog
        },
        when (kind) {
            4 -> MoodLoaderManager::class.java
            5, 9 -> error("tag $kind: unreached, see FunctionReferenceAdapterUnreached.kt")
            else -> WeatherCatalog::class.java
        },
        when (kind) {
            5 -> "reportSession"
            9 -> "ids"
            4 -> "getMoodNameById"
            else -> "getLabelFor"
        },
        when (kind) {
            // These are JVM method descriptors: (Ljava/lang/String;)Ljava/lang/String; means one
            // String parameter and a String result, and V means void.
            5 -> "reportSession(Lcom/lp/diary/time/lock/feature/picker/TeltaDorSessionSnapshot;)V"
            9 -> "ids(Ljava/lang/String;)Ljava/util/List;"
            4 -> "getMoodNameById(Ljava/lang/String;)Ljava/lang/String;"
            else -> "getLabelFor(Ljava/lang/String;)Ljava/lang/String;"
        },
        0
    ) {
        this.kind = kind
    }

    /**
     * This constructor binds the given obj. Kind 15 describes
     * DiaryEditorActivity.onContentLengthChanged(int), kind 1 throws, and every other kind
     * describes DoubleListener.invoke(double).
     */
    constructor(kind: Int, obj: Any?) : super(
        1,
        obj,
        when (kind) {
            1 -> error("tag 1: unreached, see FunctionReferenceAdapterUnreached.kt")
            15 -> DiaryEditorActivity::class.java
            else -> DoubleListener::class.java
        },
        when (kind) {
            1 -> "convertRows"
            15 -> "onContentLengthChanged"
            else -> "invoke"
        },
        when (kind) {
            1 -> "convertRows(Landroid/database/Cursor;)Ljava/util/List;"
            15 -> "onContentLengthChanged(I)V"
            else -> "invoke(D)V"
        },
        0
    ) {
        this.kind = kind
    }

    /**
     * All metadata passes through unchecked, so the caller must pick a kind whose branch in invoke
     * fits the given receiver.
     */
    constructor(
        arity: Int,
        obj: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, obj, owner, name, signature, flags) {
        this.kind = kind
    }

    /**
     * p1 is cast to Number or String without a null check, so a wrong or null argument throws
     * ClassCastException or NullPointerException.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                (receiver as DoubleListener).callback.invoke((p1 as Number).toDouble())
                return Unit
            }
            1, 2 -> error("tag 1, 2: unreached, see FunctionReferenceAdapterUnreached.kt")
            3 -> return (receiver as WeatherCatalog).getLabelFor(p1 as String)
            4 -> return (receiver as MoodLoaderManager).getMoodNameById(p1 as String)
            5 -> error("tag 5: unreached, see FunctionReferenceAdapterUnreached.kt")
            6 -> error("tag 6: library copy, see FunctionReferenceAdapterLibraryCopies.kt")
            7 -> error("tag 7: library copy, see FunctionReferenceAdapterLibraryCopies.kt")
            8, 9, 10, 11, 12, 13, 14 -> error("tag $kind: unreached, see FunctionReferenceAdapterUnreached.kt")
            else -> {
                // This branch also catches kinds above 15 and negative kinds, not only 15.
                val editor = receiver as DiaryEditorActivity
                // The count is stored before updateLengthHint runs, so the hint is computed after
                // the new value is in place.
                editor.charCount = (p1 as Number).toInt()
                editor.updateLengthHint()
                return Unit
            }
        }
    }
}
