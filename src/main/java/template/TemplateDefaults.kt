package template

import android.view.Gravity
import org.json.JSONObject

/**
 * The built-in default template: the one seeded on first open and the one
 * TemplateInfo.isDefaultTemplate() compares against. The tree holds no content for it, so it is
 * the plainest template the code can build: an empty lined page (one empty paragraph) with the
 * default text settings and background that TemplateJsonFallbackParser falls back to.
 */
object TemplateDefaults {

    /** The template as TemplateJson JSON: richContent, then the diary with its fields in column order. */
    fun lines(): String {
        val richContent = "<p></p>"
        val diary = JSONObject()
            .put("uuid", "00000000-0000-0000-0000-000000000000")
            .put("title", "")
            .put("smallContent", "")
            .put("draftContent", "")
            .put("richContent", richContent)
            .put("createTime", 0L)
            .put("lastUpdateTime", 0L)
            .put("showTime", 0L)
            .put("globalTextSize", 18)
            .put("globalTextColor", "")
            .put("globalLineSpaceScale", 1.4)
            .put("globalTextSpaceScale", 0.07)
            .put("globalAlignGravity", Gravity.LEFT)
            .put("labIds", "")
            .put("weatherIds", "")
            .put("moodIds", "")
            .put("noteBookIds", "")
            .put("picNames", "")
            .put("bgId", "color_0")
            .put("textNum", 0)
            .put("status", 1)
        return JSONObject().put("richContent", richContent).put("diary", diary).toString()
    }
}
