package biometric

import android.content.DialogInterface

/**
 * The negative button of the biometric prompt. The prompt closes itself on the tap, so nothing
 * more is done here.
 */
class BitmapCache : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
