/*
 * Lets an RxJava stream of Resource<Int> values filter by status alone, as a single shared
 * Predicate instance.
 */
package com.rensatra.core.manager.ui.createorder

import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.location.ResourceStatus

import io.reactivex.functions.Predicate

/** Indicates whether the evaluated entity is [success][ResourceStatus.SUCCESS]. */
internal object SuccessStatusPredicate : Predicate<Resource<Int>> {
    /**
     * Only the status is checked, so a success carrying null data still passes.
     */
    override fun test(entity: Resource<Int>): Boolean = ResourceStatus.SUCCESS == entity.status
}
