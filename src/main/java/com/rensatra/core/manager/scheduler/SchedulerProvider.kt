/*
 * Supplies io and main-thread schedulers through an interface the repository receives.
 */
package com.rensatra.core.manager.scheduler

import io.reactivex.Scheduler

interface SchedulerProvider {
    fun io(): Scheduler

    fun mainThread(): Scheduler
}
