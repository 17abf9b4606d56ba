/*
 * Location holding only a title and coordinates, with no address.
 */
package com.rensatra.core.manager.data.location

data class InquiryNewMapCodeLocation(
    val title: String,
    val lat: Double,
    val lng: Double
) : InquiryLocationType()
