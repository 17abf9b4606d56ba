/*
 * Gives RxJava streams a reusable, stateless step that lifts a plain Customer into the Resource
 * wrapper used by the create-order code.
 */
package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.Resource

import io.reactivex.functions.Function

/** Wraps the given [Customer] into a [success][Resource.success] [Resource]. */
internal object CustomerSuccessMapperKsa : Function<Customer, Resource<Customer>> {
    /**
     * The object holds no state, so one instance can serve any number of subscriptions.
     */
    override fun apply(customer: Customer): Resource<Customer> = Resource.success(customer)
}
