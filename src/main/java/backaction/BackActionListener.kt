package backaction

/** A screen's back action (MultiCallback kinds 12, 13, 18: finish or pop the back stack). */
interface BackActionListener {
    fun onNavigateBack()
}
