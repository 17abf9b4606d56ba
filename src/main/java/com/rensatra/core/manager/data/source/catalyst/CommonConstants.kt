package com.rensatra.core.manager.data.source.catalyst

internal object CommonConstants {
    const val CHAR_COMMA = ","
}
