// Stand-in for the Aliyun Drive open SDK (com.alicloud.databox.opensdk), which no registry here
// serves: the callback that each API result or failure is handed to.
package com.alicloud.databox.opensdk

fun interface Consumer<T> {
    fun accept(t: T)
}
