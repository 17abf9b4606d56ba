package com.rensatra.core.manager.data.source.catalyst

import com.rensatra.core.manager.scheduler.SchedulerProvider
import com.rensatra.core.manager.data.location.ArchivedOrder
import com.rensatra.core.manager.data.location.AuthToken
import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.InquiryOrder
import com.rensatra.core.manager.data.location.Neighborhood
import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.source.catalyst.json.ArchivedOrderDto
import com.rensatra.core.manager.data.source.catalyst.json.CustomerDto
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenJson
import com.rensatra.core.manager.data.source.catalyst.json.RefreshTokenRequest
import com.rensatra.core.manager.data.source.catalyst.json.TokenJson
import com.rensatra.core.manager.data.source.catalyst.json.TokenRequest
import com.rensatra.core.manager.data.source.catalyst.exception.CustomerNotFoundException
import com.rensatra.core.manager.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.manager.data.source.catalyst.parser.buildHttpHeadersSingle
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonArchivedOrderSingle
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonCustomer
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonRefreshTokenResponse
import com.rensatra.core.manager.data.source.catalyst.parser.parseJsonTokenResponse

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Repository over the Catalyst API.
 *
 * This repository allows to perform several actions:
 * - authorization (get token)
 * - refresh authorization token by refresh token
 * - get customer
 * - get archived orders
 */
internal class CatalystRepository constructor(
        private val apiEndpoint: CatalystApi,
        val scheme: CatalystScheme,
        val schedulerProvider: SchedulerProvider
) {
    /**
     * It requests an access token for the customer's phone and password.
     *
     * @return User Authentication Model, which was requested in a form of single object (single-shot observable).
     */
    fun authenticate(countryCode: String, phone: String, password: String)
            : Single<AuthToken> =
            Single.just(TokenRequest(
                    // Kuwait
                    when (countryCode) {
                        // Kuwait numbers get only the calling code prefix, while UAE and Saudi
                        // numbers also lose a leading "05" to "5". For example, 0501234567 becomes
                        // the calling code followed by 501234567. An unknown country code sends
                        // SchemaConstant.EMPTY as the phone rather than failing locally.
                        CountryCode.CALLING_CODE_KUWAIT -> CountryCode.CALLING_CODE_KUWAIT + phone
                        // UAE
                        CountryCode.CALLING_CODE_EMIRATES -> CountryCode.CALLING_CODE_EMIRATES + phone.replace(Regex("^05"), "5")
                        // Saudi Arabia
                        CountryCode.CALLING_CODE_SAUDI_ARABIA -> CountryCode.CALLING_CODE_SAUDI_ARABIA + phone.replace(Regex("^05"), "5")
                        else -> SchemaConstant.EMPTY
                    },
                    password
            ))
                    .observeOn(schedulerProvider.io())
                    .flatMap(TokenFetcher(this, password))

    /**
     * It exchanges a refresh token for a new access token.
     *
     * @param refreshToken The token, which is a key to get the new ACCESS_TOKEN.
     * @return a fresh authorization token.
     */
    fun refreshAccessToken(refreshToken: String): Single<String> = Single.just(RefreshTokenRequest(refreshToken))
            .observeOn(Schedulers.io())
            .flatMap(RefreshTokenFetcher(this))

    /**
     * It is responsible to receive user's archived orders.
     *
     * @param accessToken is a key to access data from server-side.
     * @param key is sent as the `to` query parameter.
     * @return an orders list.
     */
    fun archivedOrders(accessToken: String, key: Long?): Single<List<ArchivedOrder>> = buildHttpHeadersSingle(accessToken)
            .observeOn(schedulerProvider.io())
            .flatMap(ArchivedOrdersFetcher(this, key))

    /**
     * Customer recent addresses of served branches.
     *
     * @description It takes an access token, customer phone number, branch ids to be
     * able to fetch fresh customer data.
     *
     * @return Customer details.
     */
    fun customerSingle(accessToken: String, phone: String, branchIds: List<String>): Single<Customer> = buildHttpHeadersSingle(accessToken)
            .observeOn(schedulerProvider.io())
            .flatMap(CustomerFetcher(this, branchIds, phone))

    /**
     * The brands of the manager with their branches.
     */
    fun brands(accessToken: String): Single<List<Brand>> = buildHttpHeadersSingle(accessToken)
            .observeOn(schedulerProvider.io())
            .flatMap { headers -> apiEndpoint.brands(headers) }
            .observeOn(schedulerProvider.mainThread())

    /**
     * The neighborhoods that can be delivered to.
     */
    fun neighborhoods(accessToken: String): Single<List<Neighborhood>> = buildHttpHeadersSingle(accessToken)
            .observeOn(schedulerProvider.io())
            .flatMap { headers -> apiEndpoint.neighborhoods(headers) }
            .observeOn(schedulerProvider.mainThread())

    /**
     * It sends the order inquiry to the backend service.
     */
    fun submitInquiry(accessToken: String, order: InquiryOrder): Completable = buildHttpHeadersSingle(accessToken)
            .observeOn(schedulerProvider.io())
            .flatMapCompletable { headers -> apiEndpoint.inquiry(headers, order) }
            .observeOn(schedulerProvider.mainThread())

    /**
     * It contributes to the customer's fetching from the backend service.
     */
    internal class CustomerFetcher(private val repository: CatalystRepository,
                                   private val branchIds: List<String>,
                                   private val phone: String)
        : Function<Map<String, String>, Single<Customer>> {
        /**
         * It follows to the nested observable, by fetching its data.
         *
         * @param headers A set containing access token.
         */
        override fun apply(headers: Map<String, String>): Single<Customer> = repository.apiEndpoint.customer(
                headers,
                phone,
                branchIds.joinToString(separator = CommonConstants.CHAR_COMMA)
        )
                .onErrorResumeNext(CustomerErrorMapper)
                .observeOn(repository.schedulerProvider.mainThread())
                .flatMap(CustomerParser(repository))

        /**
         * It is responsible to interpret the failures.
         */
        private object CustomerErrorMapper : Function<Throwable, SingleSource<out CustomerDto>> {
            // Only HTTP status codes are translated: 401 and 404 become domain exceptions, and
            // every other error is forwarded as it is.
            override fun apply(t: Throwable): SingleSource<out CustomerDto> = when (t) {
                is HttpException -> Single.error(when (t.code()) {
                    // Unlike token issuing, a 403 here is not treated as unauthorized and surfaces
                    // as the raw HttpException.
                    CommonConstants.HTTP_CODE_UNAUTHORIZED -> NotAuthorizedException
                    // A 404 means no customer matches the phone and branch filter, not that the
                    // endpoint is missing.
                    CommonConstants.HTTP_CODE_NOT_FOUND -> CustomerNotFoundException
                    else -> {
                        // The original HttpException is kept so callers can still read its code
                        // and body.
                        t
                    }
                })
                else -> Single.error(t)
            }
        }

        /**
         * It is responsible to parse catalyst's response and create an appropriate success response.
         */
        private class CustomerParser(
                private val repository: CatalystRepository
        ) : Function<CustomerDto, Single<Customer>> {
            /**
             * It delegates the conversion to [parseJsonCustomer].
             */
            override fun apply(t: CustomerDto): Single<Customer> = repository.parseJsonCustomer(t)
        }
    }

    /**
     * It executes the authorization of the current customer.
     */
    internal class TokenFetcher(
            private val repository: CatalystRepository,
            private val password: String
    ) : Function<TokenRequest, Single<AuthToken>> {
        /**
         * Exchanges credentials for the access token on authorization server.
         */

        override fun apply(t: TokenRequest): Single<AuthToken> = repository.apiEndpoint.token(t)
                .observeOn(repository.schedulerProvider.mainThread())
                .onErrorResumeNext(TokenErrorMapper)
                .flatMap(TokenParser(repository))

        /**
         * A private component, which is responsible to perform a transformation of a channeled server-side JSON.
         */
        private class TokenParser(
                private val repository: CatalystRepository
        ) : Function<TokenJson, Single<AuthToken>> {
            /**
             * It performs a parsing of a response format.
             */
            override fun apply(t: TokenJson): Single<AuthToken> = repository.parseJsonTokenResponse(t)
        }
    }

    /**
     * It contributes to the fetching of the archived orders from the backend service.
     */
    internal class ArchivedOrdersFetcher(
            private val repository: CatalystRepository,
            private val key: Long?
    ) : Function<Map<String, String>, Single<List<ArchivedOrder>>> {
        /**
         * It accepts headers in order to pull data from endpoint, and converts every element in returned list to the regular model from transport composition.
         */

        override fun apply(t: Map<String, String>): Single<List<ArchivedOrder>> = repository.apiEndpoint.archivedOrders(t, key)
                .observeOn(repository.schedulerProvider.mainThread())
                .onErrorResumeNext(ArchivedOrdersErrorMapper)
                .flatMap(ArchivedOrdersParser(repository))

        /**
         * It is responsible to interpret the failures.
         */
        private object ArchivedOrdersErrorMapper : Function<Throwable, SingleSource<out List<ArchivedOrderDto>>> {
            // Only 401 is mapped; 403 and 404 surface as the raw HttpException.
            override fun apply(t :Throwable): SingleSource<out List<ArchivedOrderDto>> = when (t) {
                is HttpException -> Single.error(when (t.code()) {
                    // Callers can use this to decide when to refresh the access token.
                    CommonConstants.HTTP_CODE_UNAUTHORIZED -> NotAuthorizedException
                    else -> t
                })
                else -> Single.error(t)
            }
        }

        /**
         * It is responsible to transform items from the list of JSONs to a type of model.
         */
        private class ArchivedOrdersParser(
                private val repository: CatalystRepository
        ) : Function<List<ArchivedOrderDto>, Single<List<ArchivedOrder>>> {
            /**
             * It converts every element in the returned list to the regular model.
             */
            override fun apply(t: List<ArchivedOrderDto>): Single<List<ArchivedOrder>> = Observable.fromIterable(t)
                    .concatMapSingle { jsonArchivedOrder -> repository.parseJsonArchivedOrderSingle(jsonArchivedOrder) }
                    .toList()
        }
    }

    /**
     * It contributes to the exchange of the refresh token to the new access token from the backend service.
     */
    internal class RefreshTokenFetcher(
            private val repository: CatalystRepository
    ) : Function<RefreshTokenRequest, Single<String>> {
        /**
         * It requests a new access token and parses the response.
         */
        override fun apply(t: RefreshTokenRequest): Single<String> = repository.apiEndpoint.refreshToken(t)
                .flatMap(RefreshTokenParser(repository))

        /**
         * It parses the response; any failure of the parsing becomes [NotAuthorizedException].
         */
        private class RefreshTokenParser(
                private val repository: CatalystRepository
        ) : Function<RefreshTokenJson, Single<String>> {
            // Any parse failure is replaced by NotAuthorizedException, so a malformed response
            // forces a new login. The error Single is built eagerly and resubscribed on failure.
            // Network and HTTP errors from refreshToken are not mapped here and reach the caller
            // unchanged. This chain also uses Schedulers.io() directly instead of the scheduler
            // provider, so scheduler substitution does not apply to it.
            override fun apply(t: RefreshTokenJson): Single<String> = repository.parseJsonRefreshTokenResponse(t)
                    .onErrorResumeNext(Single.error<String>(NotAuthorizedException))
        }
    }
}
