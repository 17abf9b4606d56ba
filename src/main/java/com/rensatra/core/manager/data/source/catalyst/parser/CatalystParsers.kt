/*
 * Turns Catalyst response DTOs into domain objects and builds request headers, each wrapped in an
 * RxJava Single that does its work only when subscribed. The parsers share one pattern: they
 * validate inside a try block and emit the model on success. Any exception is mapped to a fixed
 * singleton error for that response type, so the original cause is dropped. A subscriber therefore
 * sees one error type per parser and cannot tell from it which field failed.
 */
package com.rensatra.core.manager.data.source.catalyst.parser

import com.rensatra.core.manager.data.location.ArchivedOrder
import com.rensatra.core.manager.data.location.AuthToken
import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.CustomerLocation
import com.rensatra.core.manager.data.source.catalyst.CatalystRepository
import com.rensatra.core.manager.data.source.catalyst.CatalystScheme
import com.rensatra.core.manager.data.source.catalyst.json.ArchivedOrderDto
import com.rensatra.core.manager.data.source.catalyst.json.CustomerDto
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenJson
import com.rensatra.core.manager.data.source.catalyst.json.TokenJson
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonArchivedOrderException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonCustomerException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonRefreshTokenResponseException
import com.rensatra.core.manager.data.source.catalyst.exception.ParseJsonTokenResponseException

import io.reactivex.Single

/**
 * The Authorization value joins the scheme's bearer prefix, a space and the token, so token abc
 * gives the prefix followed by " abc"; the content type comes from the same scheme object.
 */
internal fun CatalystRepository.buildHttpHeadersSingle(accessToken: String): Single<Map<String, String>> {
    return Single.create { emitter ->
        val headers = mapOf(
            CatalystScheme.HTTP_HEADER_AUTHORIZATION to scheme.authorizationValueBearer + " " + accessToken,
            CatalystScheme.HTTP_HEADER_CONTENT_TYPE to scheme.contentTypeValueJson
        )
        emitter.onSuccess(headers)
    }
}

internal fun CatalystRepository.parseJsonTokenResponse(json: TokenJson): Single<AuthToken> {
    return Single.create { emitter ->
        try {
            // All three tokens are required: an empty or whitespace-only value throws, and the
            // Single fails instead of emitting a partial AuthToken.
            val accessToken = json.accessToken.also { if (it.isBlank()) throw RuntimeException() }
            val refreshToken = json.refreshToken.also { if (it.isBlank()) throw RuntimeException() }
            val firebaseToken = json.firebaseToken.also { if (it.isBlank()) throw RuntimeException() }
            emitter.onSuccess(AuthToken(accessToken, refreshToken, firebaseToken))
        } catch (e: Exception) {
            // The caught exception is discarded; subscribers only get the shared singleton, whose
            // stack trace points to where that object was first created.
            emitter.onError(ParseJsonTokenResponseException)
        }
    }
}

internal fun CatalystRepository.parseJsonRefreshTokenResponse(json: RefreshTokenJson): Single<String> {
    return Single.create { emitter ->
        try {
            // Only the access token is read from a refresh response, and it must be non-blank or
            // the Single fails with ParseJsonRefreshTokenResponseException.
            val accessToken = json.accessToken.also { if (it.isBlank()) throw RuntimeException() }
            emitter.onSuccess(accessToken)
        } catch (e: Exception) {
            emitter.onError(ParseJsonRefreshTokenResponseException)
        }
    }
}

internal fun CatalystRepository.parseJsonArchivedOrderSingle(json: ArchivedOrderDto): Single<ArchivedOrder> {
    return Single.create { emitter ->
        try {
            // Only two status codes are accepted: 5 becomes CANCELLED and 4 becomes DELIVERED. Any
            // other code, such as 3, throws, and the whole order fails.
            val orderStatus = when (json.status) {
                5 -> ArchivedOrder.OrderStatus.CANCELLED
                4 -> ArchivedOrder.OrderStatus.DELIVERED
                else -> throw RuntimeException()
            }
            // The remaining fields are copied unchanged in the constructor's positional order, so
            // reordering ArchivedOrder's parameters could swap values of the same type without a
            // compile error.
            emitter.onSuccess(
                ArchivedOrder(
                    json.archiveTime,
                    json.orderNumber,
                    orderStatus,
                    json.customerName,
                    json.customPrice,
                    json.deliveryCharge,
                    json.timeOfOrder
                )
            )
        } catch (e: Exception) {
            emitter.onError(ParseJsonArchivedOrderException)
        }
    }
}

internal fun CatalystRepository.parseJsonCustomer(json: CustomerDto): Single<Customer> {
    return Single.create { emitter ->
        try {
            // A customer with no locations yields an empty list. If any location has an empty
            // branches list, first() throws NoSuchElementException, and the whole customer fails
            // with ParseJsonCustomerException.
            val locationList = json.locations.map { location ->
                // Only the first branch of each location is taken over
                location.branches.first().let { branch ->
                    CustomerLocation(location.id, location.name, location.address, branch.id, branch.deliveryCharge, branch.promiseTime)
                }
            }
            emitter.onSuccess(Customer(json.name, locationList))
        } catch (e: Exception) {
            emitter.onError(ParseJsonCustomerException)
        }
    }
}
