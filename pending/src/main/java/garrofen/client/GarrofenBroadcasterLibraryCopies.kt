package garrofen.client

// The copy of LocalBroadcastManager.sendBroadcast that GarrofenBroadcaster.sendAction inlined; it
// reaches the manager's private fields. GarrofenBroadcaster now calls the real sendBroadcast; this
// copy is kept verbatim and stays in pending.

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import broadcast.ReceiverRecord

private fun sendBroadcastCopy(manager: LocalBroadcastManager, intent: Intent) {
        // The receivers lock is held so the action lists and the broadcasting flags do not change
        // while this intent is matched.
        synchronized(manager.receivers) {
            val intentAction = intent.action
            val type = intent.resolveTypeIfNeeded(manager.appContext.contentResolver)
            val data = intent.data
            val scheme = intent.scheme
            val categories = intent.categories
            val debug = (intent.flags and Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0
            if (debug) {
                Log.v("LocalBroadcastManager", "Resolving type $type scheme $scheme of intent $intent")
            }
            // An action with no registered receivers ends here, and nothing is delivered.
            val entries = manager.actions.get(intent.action) as ArrayList<*>?
            if (entries != null) {
                if (debug) {
                    Log.v("LocalBroadcastManager", "Action list: $entries")
                }
                var matched: ArrayList<ReceiverRecord>? = null
                for (i in 0 until entries.size) {
                    val record = entries[i] as ReceiverRecord
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + record.filter)
                    }
                    // broadcasting marks a record already picked for this intent, so a receiver
                    // that appears twice in the list is added only once.
                    if (record.broadcasting) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added")
                        }
                    } else {
                        val match = record.filter.match(intentAction, type, scheme, data, categories, "LocalBroadcastManager")
                        if (match >= 0) {
                            if (debug) {
                                Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match))
                            }
                            if (matched == null) {
                                matched = ArrayList()
                            }
                            matched.add(record)
                            record.broadcasting = true
                        } else if (debug) {
                            val reason = when (match) {
                                -4 -> "category"
                                -3 -> "action"
                                -2 -> "data"
                                -1 -> "type"
                                else -> "unknown reason"
                            }
                            Log.v("LocalBroadcastManager", "  Filter did not match: $reason")
                        }
                    }
                }
                // The flags are reset before queueing so that the next broadcast can match these
                // records again.
                if (matched != null) {
                    for (i in 0 until matched.size) {
                        matched[i].broadcasting = false
                    }
                    // queue the broadcast and let the handler deliver it
                    manager.pendingBroadcasts.add(androidx.work.impl.model.e_2(intent, matched, false))
                    // Message 1 triggers delivery. It is posted only if none is pending, so queued
                    // broadcasts share one message.
                    if (!manager.handler.hasMessages(1)) {
                        manager.handler.sendEmptyMessage(1)
                    }
                    return
                }
            }
            return
        }
}
