/*
 * Routes each accepted value by type: type 0 hands it to a SaveCallback, type 1 passes it to the
 * listeners queued under a String key in PendingFontRequests, and any other type forwards it to a
 * Consumer held in target. The no-argument constructor sets type 2 with no target, so target must
 * be assigned before accept is called or it throws.
 */
package utils

import app.dispatch2.SaveCallback
import androidx.core.util.Consumer

class ListenerDispatcher : Consumer<Any?> {

    @JvmField val type: Int
    @JvmField var target: Any? = null

    constructor()
    {
        this.type=2
    }

    constructor(type: Int, target: Any?)
    {
        this.type=type
        this.target=target
    }

    override fun accept(value: Any?) {

       when (type)
       {
           // A null value is replaced with AppLogger(-3), so the callback never receives null.
           0 -> (target as SaveCallback)
               .onResult(
                   value as AppLogger? ?: AppLogger(
               -3)
               )

           1 -> {

              val result = value as AppLogger?
              var listeners:MutableList<Consumer<Any?>>?

               // Take the pending listeners for this key under the lock, then notify them outside it
               synchronized(
                   PendingFontRequests.lock,
               ) {

                   val pending = PendingFontRequests.pending

                   listeners =
                       pending
                           .get(
                               target as String
                           )
                               as ArrayList<Consumer<Any?>>?

                   if (listeners != null) {

                       // Removing the key means each queued list is notified at most once; a later
                       // accept for the same key finds nothing and returns.
                       pending
                           .remove(
                               target as String
                           )
                   } else {
                       return
                   }
               }

               for (i in 0..listeners!!.size-1) {

                   listeners!![i].accept(
                       result
                   )
               }
           }

           else -> (target as Consumer<Any?>? ?: throw NullPointerException("Listener is not set."))
               .accept(value)
       }
    }
}
