/*
 * Wraps a server response of code, message and data, where code 200 alone means success, and turns
 * known server messages into localized string resources.
 */
package com.lp.common.core.bean

import com.lp.diary.time.lock.R
import androidx.work.impl.model.f

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyResult<out T>(
    val code: Int,
    val message: String?,
    val data: T?
) {
    /**
     * Any other code, including other 2xx values, counts as failure.
     */
    fun isSuccess(): Boolean = code == 200
    
    /**
     * 获取友好的错误消息
     * 将服务器返回的原始错误消息转换为对应的本地化字符串资源
     * 如果找不到对应的字符串资源，则返回原始错误消息
     *
     * 添加新错误消息的步骤：
     * 1. 在此函数的 when 表达式中添加错误消息映射
     * 2. 在资源文件中添加对应的字符串资源键值对
     */
    fun getLocalizedMessage(): String? {
        // A null message yields null; e.g. " 密码错误！" is trimmed, loses its trailing full-width mark
        // to become 密码错误, and maps to error_login_failed.
        return message?.let { originalMessage ->
            val trimmedMessage = originalMessage.trim()
            // 去除尾部的感叹号和句号（全角或半角）
            val cleanedMessage = trimmedMessage.trimEnd('!', '！', '。', '.')

            // Matching is exact on the cleaned text, so extra wording or inner punctuation falls
            // to else; repeated end marks are all stripped first, so 操作成功。! still matches, and
            // several phrasings share one resource.
            val resourceId = when (cleanedMessage) {
                // 登录相关错误
                "账号或密码错误" -> R.string.error_login_failed
                "用户注册成功" -> R.string.success_register
                // 注册相关错误
                "邮箱不能为空" -> R.string.error_email_empty
                "邮箱不得为空" -> R.string.error_email_empty
                "Email格式不正确" -> R.string.error_email_invalid
                "邮箱格式不正确" -> R.string.error_email_invalid
                "该邮箱已被注册" -> R.string.error_email_exists
                "该邮箱未注册" -> R.string.error_email_not_exists
                "密码长度必须在6到20个字符之间" -> R.string.error_password_length
                "密码错误" -> R.string.error_login_failed
                // 验证码相关错误
                "验证码输入错误" -> R.string.error_verification_code_wrong
                "验证码错误或已过期" -> R.string.error_verification_code_expired
                "验证码错误" -> R.string.error_verification_code_wrong
                // 密码重置相关
                "密码重置成功" -> R.string.success_password_reset
                "重置密码成功" -> R.string.success_password_reset
                "密码格式有误" -> R.string.error_password_length
                "密码不能为空" -> R.string.error_password_empty
                // 成功相关消息
                "注册成功" -> R.string.success_register
                "操作成功" -> R.string.success_operation
                // 账号相关错误
                "账号不存在" -> R.string.error_email_not_exists
                "系统错误" -> R.string.error_system

                else -> null  // 如果没有匹配的错误消息，返回null以使用原始消息
            }

            // Unmatched messages return the original text, untrimmed and with punctuation kept;
            // matched ones go through f.k with the resource id.
            if (resourceId != null) f.k(resourceId) else originalMessage
        }
    }
}
