/*
 * Abstract StatementHolder subclass that hands the client to its parent, builds its own upload
 * executor through StatementHolder.newExecutor and logs a debug line on construction.
 */
package app.garrofen.upload

import garrofen.client.AbstractPermissionHelper
import android.util.Log
import app.database.StatementHolder
import androidx.work.impl.model.i_2
import java.util.concurrent.ThreadPoolExecutor

abstract class GarrofenUploader  constructor(client: i_2, permissionHelper: AbstractPermissionHelper ):StatementHolder(client) {
    val uploadExecutor: ThreadPoolExecutor = StatementHolder.newExecutor(2, "upload-group")

    init {
        Log.d("GarrofenSdk","GarrofenUploader GarrofenUploader init")
    }
}
