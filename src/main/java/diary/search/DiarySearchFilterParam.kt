/*
 * Holds the rule lists and options of a diary search filter, and isEmpty tells whether any
 * restricting filter is set.
 */
package diary.search

import app.notebook.filter.RuleItem

//日志过滤器
data class DiarySearchFilterParam(
    val tagFilters: List<RuleItem> = emptyList(),
    val weatherFilters: List<RuleItem> = emptyList(),
    val moodFilters: List<RuleItem> = emptyList(),
    val keywordsFilters: List<RuleItem> = emptyList(),
    var minTime: Long? = null,
    var maxTime: Long? = null,
    var limitUuids: List<String>? = null,
    val fullMatch: Boolean = false,
    val onlyFavorite: Boolean = false,
    val notebookFilters: List<RuleItem> = emptyList(),
    val placeFilters: List<RuleItem> = emptyList(),
) {
    /**
     * The time bounds and fullMatch are not checked, so a filter with only minTime or maxTime set
     * still counts as empty. An empty limitUuids list counts the same as null.
     */
    fun isEmpty(): Boolean {
        return tagFilters.isEmpty() && weatherFilters.isEmpty() && moodFilters.isEmpty() && keywordsFilters.isEmpty()
                && limitUuids.isNullOrEmpty() && !onlyFavorite
                && notebookFilters.isEmpty()
                && placeFilters.isEmpty()
    }
}
