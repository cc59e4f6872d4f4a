/*
 * A single shared no-argument function whose every call returns null.
 */
package mirovik

object NullResultLambda : Function0<Any?> {
   override operator fun invoke(): Any? {
      return null
   }
}
