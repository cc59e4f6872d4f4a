/*
 * Wraps an Exception as an UploadResult so a failure can be returned as one.
 */
package app.garrofen.upload

class ExceptionResult (val exception: Exception): UploadResult()
