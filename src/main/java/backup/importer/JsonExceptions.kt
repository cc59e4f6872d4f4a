package backup.importer

/** A JSONL line whose value does not have the shape the import format requires. */
class InvalidShapeException : Exception()

/** A JSON object that names the key [key] twice; the whole file is rejected. */
class DuplicateJsonKeyException(val key: String) : Exception("Duplicate JSON key: $key")
