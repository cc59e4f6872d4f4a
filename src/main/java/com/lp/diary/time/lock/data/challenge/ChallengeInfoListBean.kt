/*
 * Holds a list of day-count challenges and converts it to and from JSON text. Reading goes Base64
 * decode, then AES/CBC decryption with a fixed key, then Moshi parsing, and empty input or any
 * failure gives an empty list instead of an exception. Writing returns plain Moshi JSON with no
 * cipher step, and null when serializing fails. getNewestChallenge picks one entry by
 * challengeSortIndex.
 */
package com.lp.diary.time.lock.data.challenge

import android.util.Base64
import android.util.Log

import com.lp.diary.time.lock.data.challenge.daynum.DayNumChallengeInfoBean
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

data class ChallengeInfoListBean(
    val dayNumChallengeInfoBean: MutableList<DayNumChallengeInfoBean> = ArrayList(),
) {
    companion object {
        const val TAG = "ChallengeInfoBean"

        /**
         * Every outcome other than a parsed bean is an empty list: an empty string, a JSON null,
         * or any exception from decoding, decryption or parsing.
         */
        fun generateChallengeInfoBeanByJson(secretJson: String): ChallengeInfoListBean {
            if (secretJson.isEmpty()) {
                return ChallengeInfoListBean()
            }
            try {
                val SECRET_KEY = "AES_KEY_16_BYTES"
                val secretKeySpec = SecretKeySpec(SECRET_KEY.toByteArray(), "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                // all-zero IV of one block
                val iv = ByteArray(cipher.blockSize)
                val ivParameterSpec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
                val pre = Base64.decode(secretJson, Base64.DEFAULT)
                // doFinal also strips the PKCS5 padding; a wrong key or damaged bytes usually
                // raise BadPaddingException, which the catch below turns into an empty list.
                val decBytePre = cipher.doFinal(pre)
                // String(bytes) uses the platform default charset, which is UTF-8 on Android.
                val json = String(decBytePre)
                val moshi: Moshi = Moshi.Builder().build()
                val jsonAdapter: JsonAdapter<ChallengeInfoListBean> = moshi.adapter(ChallengeInfoListBean::class.java)
                val bean = jsonAdapter.fromJson(json)
                Log.i(TAG, Thread.currentThread().name + ":" + "fromJson = " + bean.toString())
                return if (bean != null) {
                    bean
                } else {
                    ChallengeInfoListBean()
                }
            } catch (e: Exception) {
                Log.e(TAG, "fromJson failed", e)
                return ChallengeInfoListBean()
            }
        }

        fun generateNewChallengeInfoListBean(): ChallengeInfoListBean {
            return ChallengeInfoListBean()
        }

    }

    /** Null when serializing fails, so that callers store nothing over the saved list. */
    fun generateChallengeInfoBeanJson(): String? {
        // Any Moshi failure is logged and falls through to the null return after the catch.
        try {
            val moshi: Moshi = Moshi.Builder().build()
            val jsonAdapter: JsonAdapter<ChallengeInfoListBean> =
                moshi.adapter(ChallengeInfoListBean::class.java)
            val json = jsonAdapter.toJson(this)
            Log.i(TAG, Thread.currentThread().name + ":" + "toJson = $json")
            return json
        } catch (e: Exception) {
            Log.e(TAG, "toJson failed", e)
        }
        return null
    }

    /**
     * One pass keeps the first bean whose index is strictly greater than the best so far, so ties
     * keep the earlier entry. Example: indices 2, 5, 5 return the first 5. An empty list, or one
     * where every index is -1 or lower, returns null.
     */
    fun getNewestChallenge(): DayNumChallengeInfoBean? {
        var maxSortIndex = -1
        var maxBean: DayNumChallengeInfoBean? = null
        for (bean in dayNumChallengeInfoBean) {
            if (bean.challengeSortIndex > maxSortIndex) {
                maxSortIndex = bean.challengeSortIndex
                maxBean = bean
            }
        }
        return maxBean
    }

}
