/*
 * Shows the login layout and passes control to the subclass once the LoginViewModel emits on its
 * login-success stream. The view model comes from the injected factory and is scoped to this
 * activity, so fragments that request it by activity with the same factory get this same instance.
 * The success subscription is observed on the main thread and cleared in onDestroy.
 */
package com.rensatra.core.manager.ui.login

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.manager.R
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

abstract class BaseLoginActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)

        disposables.add(
            viewModel.loginSucceeded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { navigateAfterLogin() }
        )
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Runs on the main thread once for every success emission, until onDestroy clears the
     * subscription.
     */
    abstract fun navigateAfterLogin()
}
