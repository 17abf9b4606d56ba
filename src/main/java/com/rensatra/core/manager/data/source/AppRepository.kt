package com.rensatra.core.manager.data.source

import android.content.SharedPreferences
import com.rensatra.core.manager.crash.CrashReporter
import com.rensatra.core.manager.data.location.Branch
import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.InquiryOrder
import com.rensatra.core.manager.data.location.Neighborhood
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.source.catalyst.CatalystRepository
import com.rensatra.core.manager.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.manager.data.source.firebase.FirebaseAuthSource
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Joins the Catalyst API, the Firebase sign-in and a small local store, which keeps the tokens
 * and the country code of the last login.
 */
class AppRepository internal constructor(
    private val preferences: SharedPreferences,
    private val catalystRepository: CatalystRepository,
    private val firebaseAuthSource: FirebaseAuthSource
) {
    /**
     * The tokens and country code are written before the Firebase sign-in, so they stay stored
     * even if that sign-in fails.
     */
    fun login(countryCode: String, phone: String, password: String): Completable =
        catalystRepository.authenticate(countryCode, phone, password)
            .flatMapCompletable { token ->
                preferences.edit()
                    .putString(KEY_ACCESS_TOKEN, token.accessToken)
                    .putString(KEY_REFRESH_TOKEN, token.refreshToken)
                    .putString(KEY_COUNTRY_CODE, countryCode)
                    .apply()
                // The login completes only when the Firebase sign-in completes.
                firebaseAuthSource.signInWithToken(token.firebaseToken)
            }

    /**
     * Fails with NotAuthorizedException until a login has stored a country code.
     */
    fun countryCode(): Single<String> = stored(KEY_COUNTRY_CODE)

    /**
     * The token is read on each subscription, so a refreshed access token is picked up by later
     * calls.
     */
    fun brands(): Single<List<Brand>> = stored(KEY_ACCESS_TOKEN).flatMap { catalystRepository.brands(it) }

    /**
     * Loading first, then the neighborhoods or the error.
     */
    fun neighborhoods(): Flowable<Resource<List<Neighborhood>>> = stored(KEY_ACCESS_TOKEN)
        .flatMap { catalystRepository.neighborhoods(it) }
        .map { Resource.success(it) }
        .onErrorReturn { Resource.error(it) }
        .toFlowable()
        .startWith(Resource.loading<List<Neighborhood>>())

    /**
     * The customer with the given full phone, with the locations served by the manager's branches.
     */
    fun customer(phone: String): Single<Customer> = brands().flatMap { brands ->
        stored(KEY_ACCESS_TOKEN).flatMap { accessToken ->
            catalystRepository.customerSingle(accessToken, phone, brands.flatMap { it.branches }.map { it.id })
        }
    }

    /**
     * When no branch has this id, first throws NoSuchElementException, and the Single fails with
     * it.
     */
    fun branchSingle(id: String): Single<Branch> =
        brands().map { brands -> brands.flatMap { it.branches }.first { it.id == id } }

    /**
     * Exchanges the kept refresh token for a new access token and keeps it.
     */
    fun refresh() {
        // This runs on its own with no result to the caller; any failure, including a missing
        // refresh token, is only reported, and the stored access token is left unchanged.
        stored(KEY_REFRESH_TOKEN)
            .flatMap { catalystRepository.refreshAccessToken(it) }
            .subscribe(
                { accessToken -> preferences.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply() },
                { CrashReporter.logException(it) }
            )
    }

    fun submitInquiry(order: InquiryOrder): Completable =
        stored(KEY_ACCESS_TOKEN).flatMapCompletable { catalystRepository.submitInquiry(it, order) }

    /**
     * A value that no login has kept yet fails with [NotAuthorizedException].
     */
    private fun stored(key: String): Single<String> =
        Single.fromCallable { preferences.getString(key, null) ?: throw NotAuthorizedException }

    /**
     * These are the local store keys; renaming one loses the values stored by earlier logins.
     */
    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_COUNTRY_CODE = "country_code"
    }
}
