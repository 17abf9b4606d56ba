/*
 * Makes Dagger generate a subcomponent injector for the login activity, the login fragment and the
 * create-order screen; this is how their @Inject fields, such as the view model factory, get
 * filled.
 */
package com.rensatra.core.manager.di

import com.rensatra.core.manager.ui.createorder.CreateOrderActivity
import com.rensatra.core.manager.ui.login.LoginActivity
import com.rensatra.core.manager.ui.login.LoginFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityBindingModule {

    @ContributesAndroidInjector
    abstract fun loginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun loginFragment(): LoginFragment

    @ContributesAndroidInjector
    abstract fun createOrderActivity(): CreateOrderActivity
}
