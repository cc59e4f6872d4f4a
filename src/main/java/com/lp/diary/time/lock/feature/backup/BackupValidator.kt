package com.lp.diary.time.lock.feature.backup

import java.io.IOException
import net.lingala.zip4j.ZipFile
import org.json.JSONException
import com.lp.diary.time.lock.data.cloud.CloudVersionException

/** Checks a local backup archive before it is restored (BackupRestorer); see ZipFile.validate. */
object BackupValidator {
    @JvmStatic
    @Throws(CloudVersionException::class, IOException::class, JSONException::class)
    fun validate(zipFile: ZipFile) = zipFile.validate()
}
