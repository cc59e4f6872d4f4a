package viewinit

import ui.base.BaseViewInitData

/** Init data passed alongside the XML attributes of a BindingConstraintLayout. */
interface LayoutInitData : BaseViewInitData
