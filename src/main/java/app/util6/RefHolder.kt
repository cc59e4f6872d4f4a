package app.util6

/** Holds the wrapper of an open SQLite database, so one wrapper is reused per database. */
class RefHolder(@JvmField var database: DatabaseWrapper?)
