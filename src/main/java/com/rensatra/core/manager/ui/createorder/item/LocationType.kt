/*
 * Lists the ways a new customer location can be given: auto, map code or address.
 */
package com.rensatra.core.manager.ui.createorder.item

enum class LocationType {
    AUTO,
    MAP_CODE,
    ADDRESS
}
