package app.bridge2

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query

/**
 * Runs a read of the hand-written DAOs the way Room's generated code does: a pooled query with
 * its arguments bound in order (String, Long/Int or null), rows mapped one by one, and the cursor
 * and query released on every path.
 */
internal fun <T> queryRows(db: RoomDatabase, sql: String, args: List<Any?>, mapper: (Cursor) -> T): ArrayList<T> {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    args.forEachIndexed { i, arg ->
        when (arg) {
            null -> statement.bindNull(i + 1)
            is String -> statement.bindString(i + 1, arg)
            is Number -> statement.bindLong(i + 1, arg.toLong())
            else -> throw IllegalArgumentException("Cannot bind ${arg.javaClass.name}")
        }
    }
    db.assertNotMainThread()
    val cursor = query(db, statement, false, null)
    try {
        val rows = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            rows.add(mapper(cursor))
        }
        return rows
    } finally {
        cursor.close()
        statement.release()
    }
}

/** Runs [block] inside a transaction of [db], committing only if it returns. */
internal fun <T> inTransaction(db: RoomDatabase, block: () -> T): T {
    db.assertNotMainThread()
    db.beginTransaction()
    try {
        val result = block()
        db.setTransactionSuccessful()
        return result
    } finally {
        db.endTransaction()
    }
}

internal fun Cursor.stringOrNull(column: String): String? {
    val index = getColumnIndexOrThrow(column)
    return if (isNull(index)) null else getString(index)
}

internal fun Cursor.string(column: String): String = getString(getColumnIndexOrThrow(column))

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

internal fun Cursor.intOrNull(column: String): Int? {
    val index = getColumnIndexOrThrow(column)
    return if (isNull(index)) null else getInt(index)
}

internal fun Cursor.doubleOrNull(column: String): Double? {
    val index = getColumnIndexOrThrow(column)
    return if (isNull(index)) null else getDouble(index)
}
