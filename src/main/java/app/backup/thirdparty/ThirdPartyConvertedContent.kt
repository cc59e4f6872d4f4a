/*
 * Holds converted entry content: plain text, a rich body with a flag for whether rich text was
 * used, the content decision, and inline image, video and audio paths.
 */
package app.backup.thirdparty

import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyContentDecision

data class ThirdPartyConvertedContent(
    val plainText: String,
    val richBody: String,
    val usedRichText: Boolean,
    val decision: ThirdPartyContentDecision,
    val inlineImagePaths: List<String>,
    val inlineVideoPaths: List<String>,
    val inlineAudioPaths: List<String>,
)
