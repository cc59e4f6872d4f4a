package com.google.android.gms.internal.auth

// App code of ResourceUtils that no call site reaches and that names classes existing nowhere in the
// tree: matchVersionedFileName (SyncFileNames), and the import of the supertype util.ResourceSupplier
// that ResourceUtils declared (nothing uses ResourceUtils as one). Moved here verbatim; this file
// stays in pending.

import com.lp.diary.time.lock.feature.sync.SyncFileNames
import util.ResourceSupplier
import java.util.Locale
import java.util.regex.Pattern

private object ResourceUtilsUnreached {
        /**
         * 从带版本的同步文件名中取出 32 位十六进制部分（小写），不匹配返回 null。
         */
        @JvmStatic
        fun matchVersionedFileName(fileName: String, baseName: String): String? {
            // A SyncInfoList name that SyncFileNames recognises is matched against
            // "SyncInfoList-v9" instead. The recursion stops because the new base name differs.
            if (baseName == "SyncInfoList" && SyncFileNames.parse(fileName) != null) {
                return matchVersionedFileName(fileName, "SyncInfoList-v9")
            }
            // Quoting makes any regex characters in baseName literal.
            val quoted = Pattern.quote(baseName)
            // Accepts base, C_base or C_base_<uuid>, followed by "-" and 32 hex digits, e.g.
            // "C_Notes-" plus 32 hex digits. The whole name must match.
            val matcher = Regex(
                "(?:$quoted|C_$quoted|C_${quoted}_" +
                    "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}" +
                    ")-([a-fA-F0-9]{32})"
            ).matchEntire(fileName) ?: return null
            // Lowercased with Locale.ROOT so hex letters come out the same in every locale.
            return matcher.groupValues[1].lowercase(Locale.ROOT)
        }

}
