package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.location.ResourceStatus

import io.reactivex.functions.Predicate

/** Indicates whether the customer data is present in the evaluated entity. */
internal object CustomerPresentPredicate : Predicate<Resource<Customer>> {
    /**
     * The data check separates a real customer from the empty success produced for a customer that
     * was not found.
     */
    override fun test(entity: Resource<Customer>): Boolean =
        ResourceStatus.SUCCESS == entity.status && entity.data != null
}
