/*
 * Declares the Catalyst HTTP endpoints as a Retrofit interface, and each call returns an RxJava
 * Single or Completable that sends its request when subscribed. The two oauth calls carry only a
 * JSON body. Every other call takes a header map that CatalystRepository builds from an access
 * token and passes in unchanged.
 */
package com.rensatra.core.manager.data.source.catalyst

import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.InquiryOrder
import com.rensatra.core.manager.data.location.Neighborhood
import com.rensatra.core.manager.data.source.catalyst.json.ArchivedOrderDto
import com.rensatra.core.manager.data.source.catalyst.json.CustomerDto
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenJson
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenRequest
import com.rensatra.core.manager.data.source.catalyst.json.TokenJson
import com.rensatra.core.manager.data.source.catalyst.json.TokenRequest

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * It contains the endpoints, which can be used to fetch the data from a server.
 */
internal interface CatalystApi {
    @POST("oauth/token")
    fun token(@Body request: TokenRequest): Single<TokenJson>

    @POST("oauth/refresh-token")
    fun refreshToken(@Body request: RefreshTokenRequest): Single<RefreshTokenJson>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null phone or branchId omits
     * that parameter. The repository sends its branch ids as one comma-joined string.
     */
    @GET("customer/addresses")
    fun customer(@HeaderMap headers: Map<String, String>, @Query("phone") phone: String?, @Query("branchId") branchId: String?): Single<CustomerDto>

    /**
     * A null `to` leaves the parameter out of the URL.
     */
    @GET("orders/archived")
    fun archivedOrders(@HeaderMap headers: Map<String, String>, @Query("to") to: Long?): Single<List<ArchivedOrderDto>>

    /**
     * The brands of the manager, each with its branches.
     */
    @GET("brands")
    fun brands(@HeaderMap headers: Map<String, String>): Single<List<Brand>>

    @GET("neighborhoods")
    fun neighborhoods(@HeaderMap headers: Map<String, String>): Single<List<Neighborhood>>

    @POST("orders/inquiry")
    fun inquiry(@HeaderMap headers: Map<String, String>, @Body order: InquiryOrder): Completable
}
