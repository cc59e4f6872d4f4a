package ordering

/**
 * An item placed by a preference list: its [key] is looked up in that list, and the list position
 * decides the order (see TieBreakComparator kind 7).
 */
interface OrderedItem {
    val key: Any?
}
