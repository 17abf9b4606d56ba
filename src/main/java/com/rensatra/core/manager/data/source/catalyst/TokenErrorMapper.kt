/*
 * Turns failures of the token request into domain errors for TokenFetcher's onErrorResumeNext.
 */
package com.rensatra.core.manager.data.source.catalyst

import com.rensatra.core.manager.data.source.catalyst.json.TokenJson
import com.rensatra.core.manager.data.source.catalyst.exception.NotAuthorizedException

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

import retrofit2.HttpException

/**
 * It maps failures of the token issuing: unauthorized and forbidden responses become [NotAuthorizedException].
 */
internal object TokenErrorMapper : Function<Throwable, SingleSource<out TokenJson>> {
    /**
     * Always returns an error source, never a value. Only the unauthorized and forbidden codes are
     * relabeled; any other HTTP status, or any non-HTTP throwable, is passed on unchanged.
     */
    override fun apply(t: Throwable): SingleSource<out TokenJson> = when (t) {
        is HttpException -> Single.error(when (t.code()) {
            CommonConstants.HTTP_CODE_UNAUTHORIZED,
            CommonConstants.HTTP_CODE_FORBIDDEN -> NotAuthorizedException
            else -> t
        })
        else -> Single.error(t)
    }
}
