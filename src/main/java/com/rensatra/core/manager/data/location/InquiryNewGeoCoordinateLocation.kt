/*
 * Coordinate location with a title and address, where details may be omitted and defaults to null.
 */
package com.rensatra.core.manager.data.location

data class InquiryNewGeoCoordinateLocation(
    val title: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val details: String? = null
) : InquiryLocationType()
