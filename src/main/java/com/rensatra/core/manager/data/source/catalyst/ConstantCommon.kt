package com.rensatra.core.manager.data.source.catalyst

internal object ConstantCommon {
    const val HTTP_CODE_UNAUTHORIZED = 401
    const val HTTP_CODE_FORBIDDEN = 403
    const val HTTP_CODE_NOT_FOUND = 404
}
