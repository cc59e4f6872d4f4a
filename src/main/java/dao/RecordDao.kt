/*
 * Saves, updates, deletes and lists the signed-in account rows of the UserInfo table on db. Each
 * of the three single-row writes hands its AccountCredentials to an adapter inside inTransaction,
 * deleteAll runs the shared DELETE statement, and getAll maps each row of a SELECT into a new
 * AccountCredentials.
 */
package dao

import androidx.room.Dao
import androidx.room.RoomDatabase
import androidx.work.impl.model.DaoInsertionAdapter
import androidx.work.impl.model.DaoSharedStatement
import androidx.work.impl.model.DaoDeletionOrUpdateAdapter
import app.bridge2.inTransaction
import app.bridge2.int
import app.bridge2.intOrNull
import app.bridge2.long
import app.bridge2.queryRows
import app.bridge2.string
import app.diary.model.AccountCredentials

/** The UserInfo table's DAO: the account signed in on this device, kept as one row. */
@Dao
class RecordDao(@JvmField val db: RoomDatabase) {
    @JvmField
    val insertionAdapter = DaoInsertionAdapter(db, 17)
    @JvmField
    val updateAdapter = DaoDeletionOrUpdateAdapter(db, 13)
    @JvmField
    val deletionAdapter = DaoDeletionOrUpdateAdapter(db, 14)
    /** DELETE FROM UserInfo. */
    @JvmField
    val deleteAllStatement = DaoSharedStatement(db, 31)

    fun save(account: AccountCredentials) = inTransaction(db) { insertionAdapter.insert(account) }

    fun update(account: AccountCredentials) = inTransaction(db) { updateAdapter.handle(account) }

    fun delete(account: AccountCredentials) = inTransaction(db) { deletionAdapter.handle(account) }

    fun deleteAll() {
        // The pooled statement is handed back in finally, so it goes back even when the delete
        // throws.
        val statement = deleteAllStatement.acquire()
        try {
            inTransaction(db) { statement.executeUpdateDelete() }
        } finally {
            deleteAllStatement.release(statement)
        }
    }

    /**
     * Columns are read by name, id with intOrNull and the rest with plain readers, and the values
     * reach the constructor in the order id, email, password, userTypeCode, expirationTime.
     */
    fun getAll(): ArrayList<AccountCredentials> = queryRows(db, "SELECT * FROM UserInfo", emptyList()) { cursor ->
        AccountCredentials(
            cursor.intOrNull("id"), cursor.string("email"), cursor.string("password"), cursor.string("userTypeCode"),
            cursor.long("expirationTime")
        )
    }
}
