/*
 * Holds a required name and an optional second string as Java fields.
 */
package androidx.work.impl.model

class k_2(@JvmField val name: String, @JvmField val b: String?)
