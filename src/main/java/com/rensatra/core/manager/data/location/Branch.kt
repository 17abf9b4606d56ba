/*
 * A branch of a brand, linked by brandId, at a latitude and longitude.
 */
package com.rensatra.core.manager.data.location

data class Branch(val id: String, val name: String, val brandId: String, val latitude: Double, val longitude: Double)
