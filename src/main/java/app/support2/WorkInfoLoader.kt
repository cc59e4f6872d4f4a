/*
 * Invoked as a one-argument function whose behaviour depends on kind. For any kind other than 0 it
 * takes a WorkDatabase and, inside one transaction, reads every WorkSpec row linked to the work
 * name DIARY_SYNC_WORK_ID. It then attaches each row's tags and progress data and builds
 * WorkInfoPojo objects. The list it returns has been passed through WorkSpec.WORK_INFO_MAPPER. The
 * cursor, the pooled query and the transaction are closed in nested finally blocks, so each is
 * released even when mapping throws.
 */
package app.support2

import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.model.WorkTypeConverters
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import app.display.SecondsCountdown
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Lambda

class WorkInfoLoader(arity: Int, private val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(param: Any?): Any? {
        return when(kind) {
            0 -> {
                (param as SecondsCountdown as Any).javaClass
                throw NullPointerException()
            }
            else -> {
                param as WorkDatabase
                run {
                    val internalMapper = WorkSpec.WORK_INFO_MAPPER
                    val dao = param.workSpecDao()
                    (dao as Any).javaClass
                    val sql = "SELECT id, state, output, run_attempt_count, generation, required_network_type, required_network_request, requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)"
                    // The query comes from Room's shared pool with one bind slot, so it must be
                    // released, which the inner finally does.
                    val acquire = RoomSQLiteQuery.acquire(sql, 1)
                    acquire.bindString(1, "DIARY_SYNC_WORK_ID")
                    val holder = param
                    // Room rejects a blocking query inside a suspending transaction. The explicit
                    // transaction lets the cursor read and the per-id tag and progress lookups see
                    // one state.
                    holder.assertNotSuspendingTransaction()
                    holder.beginTransaction()
                    val batch = try {
                        val query = dbQuery(holder, acquire, true, null)
                        try {
                            val tagMap = HashMap<String, ArrayList<String>>()
                            val progressMap = HashMap<String, ArrayList<androidx.work.Data>>()

                            // First pass collects the ids so the related rows can be fetched in bulk
                            while (query.moveToNext()) {
                                val id = query.getString(0)
                                if (!tagMap.containsKey(id)) {
                                    tagMap[id] = ArrayList()
                                }
                                val id2 = query.getString(0)
                                if (!progressMap.containsKey(id2)) {
                                    progressMap[id2] = ArrayList()
                                }
                            }
                            // Rewinding to -1 lets the second loop's first moveToNext land on row
                            // 0 again.
                            query.moveToPosition(-1)

                            // Tags and progress are fetched with one DAO call per distinct id.
                            // Progress is added only when non-null, so each progress list holds
                            // zero or one entry.
                            for ((key, tags) in tagMap) tags.addAll(param.workTagDao().getTagsForWorkSpecId(key))
                            for ((key, progress) in progressMap) param.workProgressDao().getProgressForWorkSpecId(key)?.let { progress.add(it) }

                            // Column indices below follow the SELECT order, from 0 for id through
                            // 22 for stop_reason. Reordering the SQL column list means changing
                            // every index.
                            val list = ArrayList<WorkSpec.WorkInfoPojo>(query.count)
                            while (query.moveToNext()) {
                                val id = query.getString(0)
                                // Enum columns are stored as ints and converted back through
                                // WorkTypeConverters.
                                val state = WorkTypeConverters.intToState(query.getInt(1))
                                val i = androidx.work.Data.fromByteArray(query.getBlob(2))
                                val runCount = query.getInt(3)
                                val gen = query.getInt(4)
                                val init = query.getLong(14)
                                val interval = query.getLong(15)
                                val flex = query.getLong(16)
                                val policy = WorkTypeConverters.intToBackoffPolicy(query.getInt(17))
                                val backoffMs = query.getLong(18)
                                val lastEnq = query.getLong(19)
                                val periodCount = query.getInt(20)
                                val nextSched = query.getLong(21)
                                val stopReason = query.getInt(22)
                                val netType = WorkTypeConverters.intToNetworkType(query.getInt(5))
                                val netReq = query.getBlob(6)
                                // The requires_* flags are stored as ints, so any nonzero value
                                // reads as true.
                                val charge = query.getInt(7) != 0
                                val idle = query.getInt(8) != 0
                                val battLow = query.getInt(9) != 0
                                val storLow = query.getInt(10) != 0
                                val tDelay = query.getLong(11)
                                val tMax = query.getLong(12)
                                val trigSet = WorkTypeConverters.byteArrayToSetOfTriggers(query.getBlob(13))
                                val cons = androidx.work.Constraints(netType, charge, idle, battLow, storLow, tDelay, tMax, trigSet)
                                // These !! assertions hold because the first pass created a map
                                // entry for every id the cursor returns.
                                val tags = tagMap[query.getString(0)]!!
                                val prog = progressMap[query.getString(0)]!!
                                list.add(WorkSpec.WorkInfoPojo(id, state, i, init, interval, flex, cons, runCount, policy, backoffMs, lastEnq, periodCount, gen, nextSched, stopReason, tags, prog))
                            }
                            // The transaction is marked successful only after every row has been
                            // mapped. An exception skips this line, and endTransaction then ends
                            // the transaction without committing.
                            holder.setTransactionSuccessful()
                            list
                        } finally {
                            // The cursor is closed and the statement released even if mapping
                            // throws. This happens before holder.endTransaction().
                            query.close()
                            acquire.release()
                        }
                    } finally {
                        holder.endTransaction()
                    }
                    // Mapping through WORK_INFO_MAPPER happens after the transaction has ended,
                    // and the result is cast to a List of unknown element type.
                    internalMapper.apply(batch) as List<*>
                }
            }
        }
    }
}
