package app.garrofen.upload

/**
 * Outcome of an upload; ExceptionResult is the variant that carries a failure.
 */
abstract class UploadResult
