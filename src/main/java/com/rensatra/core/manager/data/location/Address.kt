/*
 * Geocoded address at a coordinate; city, postal code and country may be null.
 */
package com.rensatra.core.manager.data.location

data class Address(
    val cityName: String?,
    val postalCode: String?,
    val countryName: String?,
    val addressLine: String,
    val lat: Double,
    val lng: Double
)
