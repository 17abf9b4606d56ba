/*
 * Gson form of a customer: each saved location lists the branches serving it, each with its
 * delivery charge and promise time.
 */
package com.rensatra.core.manager.data.source.catalyst.json

import com.google.gson.annotations.SerializedName

data class CustomerDto(val name: String, val locations: List<LocationDto>) {
    data class LocationDto(val id: String, val name: String, val address: String, val branches: List<BranchDto>)

    data class BranchDto(
        val id: String,
        @SerializedName("delivery_charge") val deliveryCharge: Double,
        @SerializedName("promise_time") val promiseTime: Long
    )
}
