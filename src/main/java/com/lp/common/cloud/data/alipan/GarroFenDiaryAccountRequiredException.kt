package com.lp.common.cloud.data.alipan

open class GarroFenDiaryAccountRequiredException(
    message: String = "请先登录定格账号"
) : GarroFenTemporaryAuthCheckException(message)
