package locale

import java.util.Locale

/** Language tags as the notebook texts use them: a language, plus a script for Chinese. */
object LanguageTags {
    /**
     * "zh-TW", "zh-HK", "zh-MO" and "zh-Hant-…" give "zh-Hant"; other Chinese gives "zh-Hans";
     * every other tag gives its lower-case language, e.g. "en-US" gives "en".
     */
    @JvmStatic
    fun languageKey(tag: String?): String {
        val locale = Locale.forLanguageTag((tag ?: "").replace('_', '-'))
        val language = locale.language.lowercase(Locale.ROOT)
        if (language.isEmpty()) return "en"
        if (language != "zh") return language
        val traditional = locale.script.equals("Hant", ignoreCase = true) ||
            (locale.script.isEmpty() && locale.country.uppercase(Locale.ROOT) in setOf("TW", "HK", "MO"))
        return if (traditional) "zh-Hant" else "zh-Hans"
    }
}

/** Normalizes the device's language tag before it reaches the notebook layout. */
object I18n {
    @JvmStatic
    fun normalizeLanguage(tag: String?): String = LanguageTags.languageKey(tag)
}

/** The key of the strings.json block for a language tag (l_2's string holder). */
object LanguageKeys {
    @JvmStatic
    fun keyFor(tag: String?): String = LanguageTags.languageKey(tag)
}
