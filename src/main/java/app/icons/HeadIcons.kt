package app.icons

import app.mine.HeadIconData
import com.google.android.gms.internal.measurement.HeadIconPresets

/** The head icons a profile can pick from, the default first. */
fun loadHeadIcons(): List<HeadIconData> = HeadIconPresets.getDefaultList()
