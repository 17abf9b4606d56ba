/*
 * Pairs a map code string with a latitude and a longitude.
 */
package com.rensatra.core.manager.ui.createorder.item

data class LocationMapCode(val code: String, val lat: Double, val lng: Double)
