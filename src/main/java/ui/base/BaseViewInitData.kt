package ui.base

/**
 * Data a binding view is built from: BindingConstraintLayout and BindingFrameLayout hand it to
 * initWithData, where each view reads its own kind of data back.
 */
interface BaseViewInitData
