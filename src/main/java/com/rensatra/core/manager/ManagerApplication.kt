package com.rensatra.core.manager

import com.bugsnag.android.Bugsnag
import com.rensatra.core.manager.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication

/**
 * Starts crash reporting from the manifest's settings and builds the app's Dagger graph.
 */
class ManagerApplication : DaggerApplication() {

    override fun onCreate() {
        super.onCreate()
        // This runs after super.onCreate(), so Dagger injection is already done when Bugsnag
        // starts.
        Bugsnag.init(this)
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)
}
