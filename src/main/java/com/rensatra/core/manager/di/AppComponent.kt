/*
 * Singleton Dagger graph of the app, combining Android support injection, AppModule and
 * ActivityBindingModule; the factory binds the Application, from which AppModule reads strings and
 * preferences.
 */
package com.rensatra.core.manager.di

import android.app.Application
import com.rensatra.core.manager.ManagerApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ActivityBindingModule::class])
interface AppComponent : AndroidInjector<ManagerApplication> {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
