/*
 * Copies every entry of initialExtras, ExtrasDefaults.DEFAULT by default, into its own extras.
 */
package app.extras

class DefaultExtras(initialExtras: BaseExtras = ExtrasDefaults.DEFAULT) :
    BaseExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }
}
