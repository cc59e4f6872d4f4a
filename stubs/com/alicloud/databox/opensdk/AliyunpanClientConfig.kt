// Stand-in for the Aliyun Drive open SDK (com.alicloud.databox.opensdk), which no registry here
// serves: the client configuration's app level (the access level the app registered for). Only
// the nested type is used (garrofen.client.ClientSession takes one), so only it is stood in for.
package com.alicloud.databox.opensdk

class AliyunpanClientConfig private constructor() {
    // no level is named by the app's code
    enum class AppLevel
}
