/*
 * A function object whose type picks one of two actions: type 0 opens PerActivity from a dialog
 * layer, and any other type formats an Int as hexadecimal.
 */
package userstatus

import com.dylanc.longan.startActivity
import com.lp.diary.time.lock.feature.list.PerActivity
import hex.HexDigits
import per.goweii.layer.dialog.DialogLayer

class LayerActionFunction(
    val type: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any =
        when (type) {
            0 -> {
                p1 as DialogLayer
                startActivity<PerActivity>()
                Unit
            }

            else -> {
                val value = p1 as Int
                var num = value
                // Hex digits, filled from the least significant nibble backwards
                val digits = CharArray(maxOf((35 - Integer.numberOfLeadingZeros(num)) / 4, 1))
                var i = digits.size
                do {
                    digits[--i] = HexDigits.digits[num and 15]
                    num = num ushr 4
                } while (num != 0 && i > 0)
                String(digits)
            }
        }
}
