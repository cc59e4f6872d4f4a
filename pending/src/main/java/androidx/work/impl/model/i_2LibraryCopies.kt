package androidx.work.impl.model

import android.graphics.Typeface
import androidx.core.util.Preconditions
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import components.ComponentFactory
import components.ComponentProvider
import config.ConfigSource
import coroutine.DispatchContext
import emojifont.GlyphTable
import emojimeta.GlyphEntry
import emojimeta.GlyphNode
import factory.InstanceFactory
import persistence.TaskStore
import provider.InstanceProvider
import scheduling.TaskScheduler
import scheduling.TaskWorker
import settings.Settings
import settings.SettingsStore
import sync.SyncGuard
import com.google.common.reflect.L_2
import com.google.firebase.e_2

// i_2 members that copy library internals, moved verbatim (stay in pending):
// role 7 is emoji2's MetadataRepo (glyph trie), get() is Firebase sessions' Settings factory and
// WorkManager's scheduler-worker factory, and role 10's toString is google-http-client's
// JsonWebSignature (built only by l_2.C, the JsonWebSignature.Parser copy, which nothing reaches).
private abstract class i_2LibraryCopies : InstanceFactory, ComponentFactory {
    val a_4: Int
    val b: Any?
    var c: Any? = null
    var d: Any? = null
    var e: Any? = null
    /**
     * Role 7: indexes every glyph entry of the table into the GlyphNode tree in d.
     */
    constructor(typeface: Typeface?, metadataList: GlyphTable) {
        a_4 = 7
        this.e = typeface
        this.b = metadataList
        this.d = GlyphNode(1024)
        // Length of the metadata vector, read from the table's field at offset 6.
        val listOffset = metadataList.offset(6)
        val entryCount: Int
        // An offset of 0 means the field is absent, which counts as an empty vector. Otherwise the
        // int at the field is a relative jump. For example, if the field sits at 40 and holds 12,
        // the vector starts at 52, and its length is the int stored there.
        if (listOffset != 0) {
            val position = listOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            entryCount = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            entryCount = 0
        }
        // Two chars per entry, enough for any codepoint.
        this.c = CharArray(entryCount * 2)
        // Reads the same vector length again, so count equals entryCount and the loop stays within
        // the char array.
        val countOffset = metadataList.offset(6)
        val count: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            count = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = GlyphEntry(this, index)
            val idTable = metadata.table()
            val idOffset = idTable.offset(4)
            // A missing id field becomes codepoint 0.
            val codepoint = if (idOffset != 0) (idTable.buffer as ByteBuffer).getInt(idOffset + idTable.position) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, this.c as CharArray, charIndex)
            val lengthTable = metadata.table()
            val lengthOffset = lengthTable.offset(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + lengthTable.position
                val vectorStart = (lengthTable.buffer as ByteBuffer).getInt(position) + position
                codepointsLength = (lengthTable.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // Every entry needs at least one codepoint, otherwise construction fails here.
            Preconditions.checkArgument(codepointsLength > 0, "invalid metadata codepoint length")
            val endTable = metadata.table()
            val endOffset = endTable.offset(16)
            val endLength: Int
            if (endOffset != 0) {
                val position = endOffset + endTable.position
                val vectorStart = (endTable.buffer as ByteBuffer).getInt(position) + position
                endLength = (endTable.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                endLength = 0
            }
            // The last valid index of the codepoint vector. For example, a length of 3 gives the
            // range 0..2.
            val end = endLength - 1
            (this.d as GlyphNode).put(metadata, 0, end)
        }
    }

    /**
     * Every call builds a new instance. Role 1 yields a TaskWorker, and every other role treats
     * b..e as ComponentProviders and yields Settings.
     */
    override fun get(): Any {
        when (a_4) {
            1 -> {
                val executor = (b as InstanceProvider).get() as Executor
                val taskStore = (c as InstanceProvider).get() as TaskStore
                val taskScheduler = (d as L_2).get() as TaskScheduler
                val syncGuard = (e as InstanceProvider).get() as SyncGuard
                return TaskWorker(executor, taskStore, taskScheduler, syncGuard)
            }
            else -> {
                val firebaseApp = (b as ComponentProvider).get() as e_2
                val configSource = (c as ComponentProvider).get() as ConfigSource
                val dispatchContext = (d as ComponentProvider).get() as DispatchContext
                val settingsStore = (e as ComponentProvider).get() as SettingsStore
                return Settings(firebaseApp, configSource, dispatchContext, settingsStore)
            }
        }
    }

    override fun toString(): String {
        when (a_4) {
            10 -> {
                val alarmString = L_2(javaClass.simpleName)
                alarmString.c(b as JsonWebSignature.Header?, "header")
                alarmString.c(c as JsonWebToken.Payload?, "payload")
                return alarmString.toString()
            }
            else -> return super.toString()
        }
    }

}
