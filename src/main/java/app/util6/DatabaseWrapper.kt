package app.util6

import android.database.sqlite.SQLiteDatabase

/** The app's handle on an open SQLite database ([delegate]); see [CommonUtils.getOrCreateCache]. */
class DatabaseWrapper(@JvmField val delegate: SQLiteDatabase) {
    fun isOpen(): Boolean = delegate.isOpen

    fun close() {
        delegate.close()
    }
}
