/*
 * Forwards a clicked TagListItem to the listener: kind 0 binds it, and any other kind unbinds it.
 */
package app.tag


class TagItemClickHandler (val listener : TagSelectionCallback,val kind: Int): Function1<Any?, Any?> {
     override fun invoke(value: Any?) {
         val it = value as TagListItem
          when(kind) {
              0 ->
                  listener.onItemBind(it)
               else ->
                listener.onItemUnbind(it)
         }
    }
}
