package importmodel

/**
 * The mapping a source tag starts with in the third-party import: when the import runs it becomes
 * the existing tag of the same name, or a new tag (ThirdPartyImportViewModel's mapping plan).
 */
object TagAutoMapping
