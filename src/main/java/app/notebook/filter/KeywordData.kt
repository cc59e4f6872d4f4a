package app.notebook.filter

/** The data of a keyword rule (RuleItem type 4): the word an entry's text must hold. */
data class KeywordData(val keyword: String)
