/*
 * Sends a caught throwable to Bugsnag as a handled error report.
 */
package com.rensatra.core.manager.crash

import com.bugsnag.android.Bugsnag

object CrashReporter {
    fun logException(throwable: Throwable) {
        Bugsnag.notify(throwable)
    }
}
