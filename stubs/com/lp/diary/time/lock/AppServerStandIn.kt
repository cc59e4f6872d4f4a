package com.lp.diary.time.lock

import android.content.Context
import com.lp.diary.time.lock.application.LockTimeApplication
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import net.AppInfoUtil

/**
 * Stands in for the app's own account, product and order server, whose host the code doesn't give:
 * a JDK HTTP server on the loopback address, set as the app's server address (AppInfoUtil's setting,
 * preferences "app_server", key "base_url"). The start command (StartProgram) and the tests start it.
 *
 * It knows the account [email] with [password] and each account that a sign-up ("/user/register")
 * makes while it runs (kept in memory only); it signs those in as free users (type "0") and refuses
 * any other password. A sign-up or a password reset takes the code last asked for that email: a
 * random six-digit code, which no mail carries: it is printed and read through [codeSentTo]. It lists two products and answers an order with an order string that
 * no payment stand-in pays: it grants no membership. Each form posted is kept in [posted] under its path.
 */
class AppServerStandIn(val email: String = "someone@example.com", val password: String = "secret12") : Closeable {

    val posted = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** The accounts known, email to password. */
    private val accounts = ConcurrentHashMap(mapOf(email to password))
    private val codesSent = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    private val answers = mapOf<String, (Map<String, String>) -> String>(
        "/product/allProduct" to { _ ->
            ok("""{"productList":[
                {"subjectId":"vip_month","title":"Monthly","desc":"One month","formatValue":"¥12.00","realValue":"12"},
                {"subjectId":"vip_permanent","title":"Lifetime","desc":"For ever","formatValue":"¥98.00","realValue":"98"}]}""")
        },
        "/user/login" to { form ->
            val mail = form["email"]
            if (mail != null && accounts[mail] == form["password"]) {
                ok("""{"email":"$mail","serverUserTypeCode":"0","expirationTime":0}""")
            } else {
                refused("账号或密码错误")
            }
        },
        "/user/sendCode" to { form ->
            form["email"]?.let { mail -> codesSent[mail] = "%06d".format(random.nextInt(1_000_000)).also { println("code for $mail: $it") } }
            ok("null")
        },
        "/user/register" to { form ->
            val mail = form["email"].orEmpty()
            when {
                accounts.containsKey(mail) -> refused("该邮箱已被注册")
                !codeTaken(form) -> refused("验证码错误")
                else -> { accounts[mail] = form["password"].orEmpty(); ok("null", "用户注册成功") }
            }
        },
        "/user/resetPassword" to { form ->
            val mail = form["email"].orEmpty()
            when {
                !accounts.containsKey(mail) -> refused("该邮箱未注册")
                !codeTaken(form) -> refused("验证码错误")
                else -> { accounts[mail] = form["password"].orEmpty(); ok("null", "重置密码成功") }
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

    private fun codeTaken(form: Map<String, String>) = form["code"] != null && form["code"] == codesSent[form["email"]]

    /** The code last sent to [mail], as its mailbox would hold it. */
    fun codeSentTo(mail: String): String? = codesSent[mail]

    private fun ok(data: String, message: String = "操作成功") = """{"code":200,"message":"$message","data":$data}"""

    private fun refused(message: String) = """{"code":500,"message":"$message","data":null}"""

    private fun prefs() = LockTimeApplication.instance!!.getSharedPreferences(AppInfoUtil.PREFS_NAME, Context.MODE_PRIVATE)

    /** The forms posted to [path], oldest first. */
    fun formsAt(path: String): List<Map<String, String>> = posted.filter { it.first == path }.map { it.second }

    override fun close() {
        server.stop(0)
        prefs().edit().remove(AppInfoUtil.KEY_BASE_URL).commit()
    }
}
