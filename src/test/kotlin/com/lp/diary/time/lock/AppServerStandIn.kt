package com.lp.diary.time.lock

import android.content.Context
import com.lp.diary.time.lock.application.LockTimeApplication
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import net.AppInfoUtil

/**
 * The app's own account and order server, played on this machine: a JDK HTTP server on the
 * loopback address, set as the app's server address (AppInfoUtil's setting). It lists two
 * products, signs in [email] with [password] as a free user (type "0") and refuses any other
 * password, and answers an order with an order string that no payment stand-in pays. It grants no
 * membership. Each form posted is kept in [posted] under its path.
 */
class AppServerStandIn(val email: String = "someone@example.com", val password: String = "secret12") : Closeable {

    val posted = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    private val answers = mapOf<String, (Map<String, String>) -> String>(
        "/product/allProduct" to { _ ->
            ok("""{"productList":[
                {"subjectId":"vip_month","title":"Monthly","desc":"One month","formatValue":"¥12.00","realValue":"12"},
                {"subjectId":"vip_permanent","title":"Lifetime","desc":"For ever","formatValue":"¥98.00","realValue":"98"}]}""")
        },
        "/user/login" to { form ->
            if (form["email"] == email && form["password"] == password) {
                ok("""{"email":"$email","serverUserTypeCode":"0","expirationTime":0}""")
            } else {
                """{"code":500,"message":"账号或密码错误","data":null}"""
            }
        },
        "/alipay/topay" to { form -> ok("\"out_trade_no=stand-in&subject=${form["subject"]}\"") },
    )

    init {
        for ((path, answer) in answers) {
            server.createContext(path) { exchange ->
                val form = exchange.requestBody.use { String(it.readBytes()) }.split('&').filter { '=' in it }
                    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                posted.add(path to form)
                val body = answer(form).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
        }
        server.start()
        prefs().edit().putString(AppInfoUtil.KEY_BASE_URL, "http://${server.address.hostString}:${server.address.port}").commit()
    }

    private fun ok(data: String) = """{"code":200,"message":"操作成功","data":$data}"""

    private fun prefs() = LockTimeApplication.instance!!.getSharedPreferences(AppInfoUtil.PREFS_NAME, Context.MODE_PRIVATE)

    /** The forms posted to [path], oldest first. */
    fun formsAt(path: String): List<Map<String, String>> = posted.filter { it.first == path }.map { it.second }

    override fun close() {
        server.stop(0)
        prefs().edit().remove(AppInfoUtil.KEY_BASE_URL).commit()
    }
}
