package app.diary.importer

/**
 * The write steps of index sessions opened on a local import source: 10 the bucket index loader
 * of DiaryIndexState, 11 and 12 the file delete of the place and diary index sessions. A picked
 * directory is only read from, so each of them refuses.
 */
class ReadOnlySourceWrite(private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p: Any?) {
        throw UnsupportedOperationException("Import source is read-only (kind $kind): $p")
    }
}
