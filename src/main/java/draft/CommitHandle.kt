package draft

/**
 * A diary directory commit waiting for the database: [commit] finishes it once the row is saved,
 * [rollback] puts the previous directory back.
 */
class CommitHandle(val rollback: () -> Unit, val commit: () -> Unit)
