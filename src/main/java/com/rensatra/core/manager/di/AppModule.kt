/*
 * Builds the graph from the network up: one Retrofit-backed CatalystApi, a CatalystRepository over
 * it with the schedulers, and an AppRepository that adds private preferences and Firebase sign-in.
 * View models are registered into a map keyed by class, which ViewModelFactory receives; each view
 * model gets the Application and the singleton AppRepository.
 */
package com.rensatra.core.manager.di

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rensatra.core.manager.R
import com.rensatra.core.manager.ViewModelFactory
import com.rensatra.core.manager.data.source.AppRepository
import com.rensatra.core.manager.data.source.catalyst.CatalystApi
import com.rensatra.core.manager.data.source.catalyst.CatalystRepository
import com.rensatra.core.manager.data.source.catalyst.CatalystScheme
import com.rensatra.core.manager.data.source.firebase.FirebaseAuthSource
import com.rensatra.core.manager.scheduler.AppSchedulerProvider
import com.rensatra.core.manager.scheduler.SchedulerProvider
import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.login.LoginViewModel
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Provider
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The data layer over the Catalyst API (its base URL is a setting) and Firebase, and the view
 * models that the factory creates.
 */
@Module
internal class AppModule {

    /**
     * Gson conversion and the RxJava2 call adapter let the API methods return Rx types; Retrofit
     * rejects a base URL that does not end in a slash, so the string resource must keep one.
     */
    @Provides
    @Singleton
    fun catalystApi(application: Application): CatalystApi = Retrofit.Builder()
        .baseUrl(application.getString(R.string.catalyst_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(CatalystApi::class.java)

    /**
     * Not a singleton, so each injection gets a new CatalystScheme.
     */
    @Provides
    fun catalystScheme(): CatalystScheme = CatalystScheme()

    @Provides
    @Singleton
    fun schedulerProvider(): SchedulerProvider = AppSchedulerProvider()

    @Provides
    @Singleton
    fun catalystRepository(api: CatalystApi, scheme: CatalystScheme, schedulerProvider: SchedulerProvider): CatalystRepository =
        CatalystRepository(api, scheme, schedulerProvider)

    @Provides
    @Singleton
    fun firebaseAuthSource(): FirebaseAuthSource = FirebaseAuthSource()

    /**
     * The preferences file app_repository, private to the app, holds the tokens and the country
     * code that AppRepository keeps.
     */
    @Provides
    @Singleton
    fun appRepository(application: Application, catalystRepository: CatalystRepository, firebaseAuthSource: FirebaseAuthSource): AppRepository =
        AppRepository(application.getSharedPreferences("app_repository", Context.MODE_PRIVATE), catalystRepository, firebaseAuthSource)

    @Provides
    fun viewModelFactory(factories: MutableMap<Class<out ViewModel>, Provider<ViewModel>>): ViewModelProvider.Factory =
        ViewModelFactory(factories)

    /**
     * Unscoped, so each request from the factory builds a new LoginViewModel; ViewModelProviders
     * then keeps one per owner.
     */
    @Provides
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    fun loginViewModel(application: Application, repository: AppRepository): ViewModel = LoginViewModel(application, repository)

    @Provides
    @IntoMap
    @ViewModelKey(CreateOrderViewModel::class)
    fun createOrderViewModel(application: Application, repository: AppRepository): ViewModel = CreateOrderViewModel(application, repository)
}
