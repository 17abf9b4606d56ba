package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.source.catalyst.exception.CustomerNotFoundException

import io.reactivex.functions.Function

/** On [CustomerNotFoundException] maps to [Resource] of [Resource.success]
 * type and on remaining cases wraps error to [Resource]. */
internal object CustomerNotFoundRecoveryUae : Function<Throwable, Resource<Customer>> {
    /**
     * A success with null data means no customer has this phone, so callers can tell it from a
     * found customer only by the data.
     */
    override fun apply(throwable: Throwable): Resource<Customer> {
        // A missing customer is treated as a normal outcome, a success with no data, so the stream
        // continues; every other throwable becomes an error resource.
        return if (throwable is CustomerNotFoundException) Resource.success()
        else Resource.error(throwable)
    }
}
