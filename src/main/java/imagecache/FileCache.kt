package imagecache

import app.image.option.Key
import com.google.common.reflect.L_2
import java.io.File

/** A cache of files by key: [getCacheFile] looks one up, [accept] takes an entry for a key. */
interface FileCache {
    fun getCacheFile(key: Key): File?

    fun accept(key: Key, entry: L_2)
}
