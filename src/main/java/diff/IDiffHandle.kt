package diff

/** A sales channel's handle (ChinaHandle): PremiumActivity creates it by reflection and keeps it in DiffHandleHolder. */
interface IDiffHandle
