/*
 * Looks up the java.util.logging Logger on the first getLogger call and caches it. The volatile
 * field gives a lock-free fast path, and the re-check inside the lock ensures a single lookup is
 * stored.
 */
package app.logging

import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope

class LazyLogger {
    @Volatile
    private var logger: Logger? = null
    private val lock = Object()
    private val loggerName: String

    constructor(cls: Class<*>) {
        this.loggerName = cls.name
    }

    constructor(name: String, produceMigrations: (Any?) -> Any?, scope: CoroutineScope) {
        this.loggerName = name
    }

    fun getLogger(): Logger {
        val localLogger = logger
        if (localLogger != null) {
            return localLogger
        }

        synchronized(lock) {
            var currentLogger = logger
            if (currentLogger == null) {
                currentLogger = java.util.logging.Logger.getLogger(loggerName)
                logger = currentLogger
            }
            return currentLogger
        }
    }
}
