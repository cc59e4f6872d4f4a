package r6

/** The guide tip under its machine-made name. */
typealias j_2 = app.tips.TipsTarget
