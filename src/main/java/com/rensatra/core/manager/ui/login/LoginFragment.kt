/*
 * Connects the login form's widgets to the LoginViewModel that is shared with the host activity.
 * Text changes, clicks and menu picks reach the view model through small listener objects. The
 * view model's streams come back to set each widget's enabled, error, text and visibility state.
 * All wiring happens once the activity exists, and every subscription is cleared together when the
 * view is torn down.
 */
package com.rensatra.core.manager.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.manager.R
import com.rensatra.core.manager.ui.createorder.menu.itemClicks
import com.rensatra.core.manager.ui.extensions.setVisible
import com.rensatra.core.manager.ui.extensions.textChanges
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : DaggerFragment() {

    // Injected by DaggerFragment before onActivityCreated runs. It must resolve the same
    // LoginViewModel that the host activity observes.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Created in onActivityCreated and anchored to the country code input layout, so the popup
    // opens there. Because it is lateinit, reading it before then throws.
    private lateinit var countryCodeMenu: PopupMenu

    // Holds every subscription made in onActivityCreated. clear() disposes them but leaves the
    // container usable if the view is created again.
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no activity, nothing is wired and the form does nothing.
        activity?.let { activity ->
            countryCodeMenu = PopupMenu(activity, countryCodeTextInputLayout)
            countryCodeMenu.menuInflater.inflate(R.menu.menu_country_codes, countryCodeMenu.menu)

            // Scoped to the activity, not this fragment, so its state outlives this fragment's
            // view.
            val viewModel = ViewModelProviders.of(activity, viewModelFactory).get(LoginViewModel::class.java)

            // Each text emission becomes the view model's username. The password stream below does
            // the same for the password.
            disposables.add(
                usernameEditText.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UsernameChangeListener(viewModel))
            )

            disposables.add(
                passwordEditText.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PasswordChangeListener(viewModel))
            )

            // Every emission overwrites all the widget properties listed here, so a single model
            // fully describes the form's state.
            disposables.add(
                viewModel.loginUiModel
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { loginUiModel ->
                        countryCodeTextInputLayout.isEnabled = loginUiModel.countryCodeInputLayoutEnabled

                        usernameTextInputLayout.isEnabled = loginUiModel.usernameInputLayoutEnabled
                        // The error text only displays while error mode is on, and both values
                        // come from the same model.
                        usernameTextInputLayout.isErrorEnabled = loginUiModel.usernameInputLayoutErrorEnabled
                        usernameTextInputLayout.error = loginUiModel.usernameInputLayoutErrorText

                        passwordTextInputLayout.isEnabled = loginUiModel.passwordInputLayoutEnabled
                        passwordTextInputLayout.isErrorEnabled = loginUiModel.passwordInputLayoutErrorEnabled
                        passwordTextInputLayout.error = loginUiModel.passwordInputLayoutErrorText

                        errorTextView.setVisible(loginUiModel.errorTextViewVisible)
                        errorTextView.text = loginUiModel.errorTextViewText

                        loginButton.isEnabled = loginUiModel.loginButtonEnabled

                        progressBar.setVisible(loginUiModel.progressBarVisible)
                    }
            )

            // When a request completes, focus leaves both text fields.
            disposables.add(
                viewModel.requestCompleted
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        usernameEditText.clearFocus()
                        passwordEditText.clearFocus()
                    }
            )

            // A click only asks the view model to open the menu. The menu is actually shown only
            // when this stream emits.
            disposables.add(
                viewModel.countryCodeMenuEvents
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        countryCodeMenu.show()
                    }
            )

            // The country field changes only through this label stream, never by reading the
            // chosen menu item directly.
            disposables.add(
                viewModel.countryCodeLabel
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { label ->
                        countryCodeEditText.setText(label)
                    }
            )

            // Item ids from the menu go back to the view model through CountryCodeSelectListener.
            disposables.add(
                countryCodeMenu.itemClicks()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CountryCodeSelectListener(viewModel))
            )

            // These listeners are set directly on the views rather than added to disposables. Each
            // call replaces any earlier listener on that view.
            countryCodeEditText.setOnClickListener(CountryCodeClickListener(viewModel))

            loginButton.setOnClickListener(LoginButtonClickListener(viewModel))

            // Keyboard editor actions from the password field are routed to the view model.
            passwordEditText.setOnEditorActionListener(PasswordEditorActionListener(viewModel))
        }
    }

    // Clearing before super stops emissions that would otherwise touch synthetic view references
    // after the view is gone.
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
