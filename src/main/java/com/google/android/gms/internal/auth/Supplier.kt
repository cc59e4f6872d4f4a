package com.google.android.gms.internal.auth

/** The app's own value supplier (DiaryUtils.toSerializable wraps one into a memoizing supplier). */
fun interface Supplier {
    fun get(): Any?
}
