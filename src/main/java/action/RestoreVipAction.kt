package action

import binder.CompositeBinder

/** The premium page's restore-VIP button (kind 18): runs the restore of [target]. */
class RestoreVipAction(private val kind: Int, private val target: Any) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        18 -> (target as CompositeBinder).restoreVip()
        else -> error("RestoreVipAction kind $kind")
    }
}
