/*
 * Named empty-string constant shared by the Catalyst schema code.
 */
package com.rensatra.core.manager.data.source.catalyst

internal object SchemaConstant {
    const val EMPTY = ""
}
