package com.lp.common.cloud.data.alipan

/**
 * The diary account's sign-in has expired (an invalid token): the user has to log in again.
 * A kind of [GarroFenDiaryAccountRequiredException], so the handlers that catch that one see it too.
 */
open class GarroFenDiaryAccountReloginRequiredException(
    message: String = "请重新登录定格账号"
) : GarroFenDiaryAccountRequiredException(message)
