// Stands in for the result callback of the Aliyun Drive open SDK (com.alicloud.databox.opensdk),
// which no registry here serves: the SDK hands each result or failure to accept().
package garrofen.client

fun interface EventListener {
    fun accept(data: Any?)
}
