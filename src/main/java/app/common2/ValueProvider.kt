/*
 * Returns typed flag values by integer kind and turns underscore-joined tag id strings into lists
 * or ordered maps. getFlagValue picks one flag per kind, and the companion holds preset instances
 * for kinds 19 through 25. The secondary constructor always gives kind 6, whose toString is a
 * fixed label. parseTagIdMap builds on parseTagIds, which can also drop mood ids that are no
 * longer in the mood cache.
 */
package app.common2



import com.google.android.gms.internal.measurement.J3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L3_2
import com.google.android.gms.internal.measurement.Q2_2
import com.google.android.gms.internal.measurement.S2_2
import com.google.android.gms.internal.measurement.T2_2
import com.google.android.gms.internal.measurement.U2_2
import com.google.android.gms.internal.measurement.V2_2
import com.lp.diary.time.lock.feature.tag.TagType

import app.measurement.FlagRegistry
import app.measurement.FlagValueSource
import mood.loader.MoodLoaderManager


class ValueProvider(@JvmField val kind: Int) :
    FlagValueSource {

    /**
     * Every instance built this way has kind 6, whatever arguments are passed.
     */
    constructor(patterns: Array<String>?, option: Boolean) : this(6) {
    }

    /**
     * Calls parseTagIds without filtering and maps each id to true. The map keeps the order of
     * first appearance and repeated ids collapse, so "a_b_a" gives {a=true, b=true}.
     */
    fun parseTagIdMap(content: String): LinkedHashMap<String, Boolean> {
        val linkedHashMap = LinkedHashMap<String, Boolean>()
        for (id in parseTagIds(content, false, null)) {
            linkedHashMap[id] = true
        }
        return linkedHashMap
    }

    override fun toString(): String {
        return when (kind) {
            6 -> "best-match"
            else -> super.toString()
        }
    }

    override fun getFlagValue(): Any {
        // Kinds 19, 22, 23 and 24 narrow a Long to Int, and 20 and 21 return the Long. Any other
        // kind, including 25, returns a Boolean.
        return when (this.kind) {
            19 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.o0.b() as Long).toInt()
            }
            20 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.S.b() as Long
            }
            21 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                S2_2.t0.b() as Long
            }
            22 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.u.b() as Long).toInt()
            }
            23 -> {
                FlagRegistry.registeredFlags
                Q2_2.b.get()
                (S2_2.r0.b() as Long).toInt()
            }
            24 -> {
                FlagRegistry.registeredFlags
                T2_2.b.a.a as U2_2
                (V2_2.a.b() as Long).toInt()
            }
            else -> {
                FlagRegistry.registeredFlags
                J3_2.b.a.a as K3_2
                L3_2.a.b() as Boolean
            }
        }
    }

    companion object {
        @JvmField
        val intSourceB = ValueProvider(19)

        @JvmField
        val intSourceC = ValueProvider(20)

        @JvmField
        val intSourceD = ValueProvider(21)

        @JvmField
        val intSourceE = ValueProvider(22)

        @JvmField
        val intSourceF = ValueProvider(23)

        @JvmField
        val intSourceG = ValueProvider(24)

        @JvmField
        val intSourceH = ValueProvider(25)

        @JvmStatic
        fun parseTagIds(idsStr: String, filterExisting: Boolean, type: TagType?): List<String> {
            // An empty string gives an empty list rather than the single empty id that split would
            // produce.
            if (idsStr.length == 0) {
                return ArrayList()
            }
            // Splits at every underscore, so "x_y_z" gives [x, y, z]; two underscores in a row
            // give an empty id between them.
            val ids = idsStr.split("_")
            // Mood tags keep only ids that still exist among the loaded moods.
            if (filterExisting && type == TagType.MOOD) {
                // Collects the cached mood uuids into a set, so each id check is a set lookup
                // instead of a scan of the mood list.
                val moodIds = MoodLoaderManager.getMoodsFromCache().map { it.uuid }.toSet()
                return ids.filter { moodIds.contains(it) }
            }
            // For other tag types, or when filterExisting is false, every split id is returned
            // unchanged, including duplicates.
            return ids
        }
    }
}
