/*
 * Routes edited text to the panel's address field, name field or search query by kind. Kinds 0 and
 * 1 refresh the rename form, and any other kind resets historyLimit to 20 and refreshes history.
 */
package com.lp.diary.time.lock.feature.editor.style

class TextUpdateAction(
    private val owner: LocationPickerPanel,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {
        val text = p0 as String
        when (kind) {
            0 -> {
                owner.addressInput = text
                owner.updateRenameForm(true)
            }
            1 -> {
                owner.nameInput = text
                owner.updateRenameForm(true)
            }
            else -> {
                owner.searchQuery = text
                owner.historyLimit = 20
                owner.refreshHistory()
            }
        }
        return Unit
    }
}
