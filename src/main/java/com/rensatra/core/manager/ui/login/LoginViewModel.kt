/*
 * Drives a login screen with RxJava streams. Setter methods push raw input into subjects, and
 * cached Flowables hold the latest country, username and password. A merged event stream runs a
 * login on each submit and resets to idle on any field edit. The login outcome is kept as a
 * replayed Resource, which is mapped into UI models and a success signal. Each cached stream
 * starts on its first subscriber and stays connected after that.
 */
package com.rensatra.core.manager.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.manager.R
import com.rensatra.core.manager.crash.CrashReporter
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.location.ResourceStatus
import com.rensatra.core.manager.data.source.AppRepository
import com.rensatra.core.manager.ui.login.model.FieldChangedEvent
import com.rensatra.core.manager.ui.login.model.LoginRequest
import com.rensatra.core.manager.ui.login.model.LoginUiModel
import com.rensatra.core.manager.ui.login.model.SubmitRequest
import com.rensatra.core.manager.ui.login.validation.buildLoginProcessingErrorUiModel
import com.rensatra.core.manager.ui.login.validation.buildLoginProcessingIdleUiModel
import com.rensatra.core.manager.ui.login.validation.buildLoginProcessingLoadingUiModel
import com.rensatra.core.manager.ui.login.validation.countryCodeMenuItemToTitleSingle
import com.rensatra.core.manager.ui.login.validation.validatePassword
import com.rensatra.core.manager.ui.login.validation.validateUsername
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

/**
 * The view state is reached through the public Flowables, and input arrives through the emit-point
 * methods at the bottom.
 */
class LoginViewModel(
    application: Application,
    private val repository: AppRepository
) : AndroidViewModel(application) {

    /**
     * Used only to turn the selected country menu id into a dial-code string at submit time.
     */
    val appContext: Application = getApplication()

    //region 1. State Storages
    private val requestSubject: PublishSubject<LoginRequest> = PublishSubject.create()

    private val countryCodeSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Starts at R.id.ksa, so a login has a country even if none was chosen, and re-selecting the
     * same item emits nothing.
     */
    private val selectedCountryCode: Flowable<Int> = countryCodeSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .startWith(R.id.ksa)
        .distinctUntilChanged()
        .replay(1).autoConnect()

    /**
     * Emits a title for each distinct country selection, starting with the title for R.id.ksa.
     */
    val countryCodeLabel: Flowable<String> = selectedCountryCode.flatMapSingle {
        countryCodeMenuItemToTitleSingle(it)
    }

    private val countryCodeMenuSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Not replayed, so a request made while nothing is subscribed is dropped.
     */
    val countryCodeMenuEvents: Flowable<Unit> = countryCodeMenuSubject
        .toFlowable(BackpressureStrategy.LATEST)

    /**
     * Emits Unit at the moment of each submitLogin call, before any network work has run.
     */
    val requestCompleted = requestSubject.toFlowable(BackpressureStrategy.MISSING).map { Unit }

    private val usernameSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * The empty start value lets combineLatest and firstOrError at submit time read a value even
     * before the user types.
     */
    private val username: Flowable<String> =
        usernameSubject.toFlowable(BackpressureStrategy.MISSING)
            .startWith("")
            .distinctUntilChanged()
            .replay(1).autoConnect()

    private val passwordSubject: PublishSubject<String> = PublishSubject.create()
    private val password: Flowable<String> =
        passwordSubject.toFlowable(BackpressureStrategy.MISSING)
            .startWith("")
            .distinctUntilChanged()
            .replay(1).autoConnect()

    /**
     * On subscribe, this emits several FieldChangedEvents at once, from startWith and from each
     * field's initial value. The collapse below reduces them to one idle Resource.
     */
    private val loginEvents = Flowable.merge<LoginRequest>(
        listOf(
            requestSubject.toFlowable(BackpressureStrategy.MISSING),
            selectedCountryCode.map { FieldChangedEvent },
            username.map { FieldChangedEvent },
            password.map { FieldChangedEvent }
        )
    ).startWith(FieldChangedEvent)
        .replay(1).autoConnect()

    //endregion

    //region 2. Processing Streams And Emitting States

    private val loginResource: Flowable<Resource<Unit>> = loginEvents
        // Consecutive field changes count as one event
        .distinctUntilChanged { prev, next -> prev is FieldChangedEvent && next is FieldChangedEvent }
        .switchMap { request ->
            if (request is SubmitRequest) {
                // Reads the country and username once, at the moment of submit, instead of
                // tracking later edits.
                Flowable.combineLatest(selectedCountryCode, username, BiFunction { countryCode: Int, phoneNumber: String -> Pair(countryCode, phoneNumber) })
                    .firstOrError()
                    .flatMapCompletable { (countryCode: Int, phoneNumber: String) ->
                        validateUsername(countryCode to phoneNumber).flatMapCompletable {
                            // Validations run in order (username, then password), and the
                            // repository is called only if both pass. Any error along the way
                            // becomes Resource.error through onErrorReturn.
                            password.firstOrError().flatMapCompletable { password ->
                                validatePassword(password).flatMapCompletable {
                                    // Any menu id other than the three listed sends an empty dial
                                    // code.
                                    val code = when (countryCode) {
                                        R.id.ksa -> appContext.getString(R.string.country_code_ksa)
                                        R.id.kw -> appContext.getString(R.string.country_code_kw)
                                        R.id.uae -> appContext.getString(R.string.country_code_uae)
                                        else -> ""
                                    }

                                    repository.login(code, phoneNumber, password)
                                }
                            }
                        }.doOnError {
                            // Report the failure alone; the phone number stays out of the report
                            CrashReporter.logException(it)
                        }
                    }
                    .andThen(Flowable.just(Resource.success<Unit>()))
                    .startWith(Resource.loading<Unit>())
                    .onErrorReturn { Resource.error(it) }
            } else {
                // Because of switchMap, a field edit made while a login is running disposes that
                // login and shows idle. Example: submit, then type one character; the in-flight
                // call is dropped.
                Flowable.just(Resource.idle<Unit>())
            }
        }
        .distinctUntilChanged()
        .replay(1).autoConnect()

    /**
     * For each Resource, this emits the idle model first, then the model for the status. SUCCESS
     * keeps the loading model; success is reported through loginSucceeded.
     */
    val loginUiModel: Flowable<LoginUiModel> = loginResource.switchMap { resource ->
        when (resource.status) {
            ResourceStatus.IDLE -> buildLoginProcessingIdleUiModel()
            ResourceStatus.LOADING, ResourceStatus.SUCCESS ->
                buildLoginProcessingLoadingUiModel()
            ResourceStatus.ERROR ->
                buildLoginProcessingErrorUiModel(resource.error)
        }.toFlowable().startWith(buildLoginProcessingIdleUiModel().toFlowable())
    }

    /**
     * Because loginResource replays its last value, a subscriber that arrives after a success
     * still receives it.
     */
    val loginSucceeded: Flowable<Unit> = loginResource
        .filter { it.status == ResourceStatus.SUCCESS }
        .map { Unit }
    //endregion

    //region 3. Event Emit Points
    fun submitLogin() {
        // Each submit starts a new login, so a failed one can be retried without a field change;
        // the button is disabled while a login is in flight.
        requestSubject.onNext(SubmitRequest)
    }

    /**
     * Takes a menu item id; only R.id.ksa, R.id.kw and R.id.uae map to a dial code.
     */
    fun selectCountryCode(countryCodeMenuItem: Int) {
        countryCodeSubject.onNext(countryCodeMenuItem)
    }

    /**
     * Only asks the view to open the menu; it does not change the selection.
     */
    fun showCountryCodeMenu() {
        countryCodeMenuSubject.onNext(Unit)
    }

    /**
     * Each change resets an error or success Resource to idle.
     */
    fun setUsername(username: String) {
        usernameSubject.onNext(username)
    }

    /**
     * Same reset behaviour as setUsername; an unchanged value is ignored by distinctUntilChanged.
     */
    fun setPassword(password: String) {
        passwordSubject.onNext(password)
    }
    //endregion
}
