/*
 * Computes a value on first read and caches it; a volatile field serves later reads without
 * locking, and first reads synchronize on the instance itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import java.io.Serializable
import kotlin.InitializedLazyImpl

class SafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {

  private var initializer: (() -> T)? = initializer

  @Volatile private var _value: Any? = UNINITIALIZED_VALUE

  private val lock = this

  /**
   * Serializing forces the value and writes it as an already-initialized lazy.
   */
  private fun writeReplace(): Any = InitializedLazyImpl(value)

  @Suppress("UNCHECKED_CAST")
  override val value: T
    get() {
      val cached = _value
      if (cached !== UNINITIALIZED_VALUE) {
        return cached as T
      }
      // Checked again under the lock so the initializer runs only once
      return synchronized(lock) {
        val current = _value
        if (current !== UNINITIALIZED_VALUE) {
          current as T
        } else {
          val computed = initializer!!()
          _value = computed
          // Clearing the initializer frees what it captured; if it throws, nothing is stored and
          // the next read retries.
          initializer = null
          computed
        }
      }
    }

  override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

  override fun toString(): String {
    return if (isInitialized()) value.toString() else "Lazy value not initialized yet."
  }
}
