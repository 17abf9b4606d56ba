/*
 * Runs a create-order form as a graph of RxJava streams. Each setter pushes user input into a
 * PublishSubject, and each form field is a Flowable of Resource that stays IDLE until the field it
 * depends on reaches SUCCESS, then emits a default followed by the latest input. Data flows from
 * brands to country code and phone, then to the customer lookup, then to name and location
 * choices, then to branch, brand and the order fields. The UI-model streams are merged into one
 * list for the screen, dialog triggers are merged into one event stream, and submitInquiry() sends
 * a snapshot of every field. Most fields use replay(1).autoConnect(), so they start on their first
 * subscriber, stay connected, and hand the latest value to later subscribers.
 */
package com.rensatra.core.manager.ui.createorder

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bugsnag.android.Bugsnag
import com.rensatra.core.manager.R
import com.rensatra.core.manager.data.location.Address
import com.rensatra.core.manager.data.location.Branch
import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.Customer
import com.rensatra.core.manager.data.location.CustomerLocation
import com.rensatra.core.manager.data.location.Neighborhood
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.data.location.ResourceStatus.ERROR
import com.rensatra.core.manager.data.location.ResourceStatus.IDLE
import com.rensatra.core.manager.data.location.ResourceStatus.LOADING
import com.rensatra.core.manager.data.location.ResourceStatus.SUCCESS
import com.rensatra.core.manager.data.source.AppRepository
import com.rensatra.core.manager.ui.createorder.item.BrandUiModel
import com.rensatra.core.manager.ui.createorder.item.CustomerDetails
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationAction
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationMode
import com.rensatra.core.manager.ui.createorder.item.CustomerNameModel
import com.rensatra.core.manager.ui.createorder.item.EditableCustomerNameData
import com.rensatra.core.manager.ui.createorder.item.FormItem
import com.rensatra.core.manager.ui.createorder.item.LocationListItem
import com.rensatra.core.manager.ui.createorder.item.LocationMapCode
import com.rensatra.core.manager.ui.createorder.item.LocationType
import com.rensatra.core.manager.ui.createorder.item.OrderUiModel
import com.rensatra.core.manager.ui.createorder.item.PaymentMethod
import com.rensatra.core.manager.ui.createorder.item.SummaryItem
import com.rensatra.core.manager.ui.createorder.menu.buildBranchUiModels
import com.rensatra.core.manager.ui.createorder.menu.buildBrandUiModels
import com.rensatra.core.manager.ui.createorder.menu.buildBrandsErrorUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildBrandsLoadingUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildCustomerErrorUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildCustomerIdleUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildCustomerLoadingUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildCustomerLocationUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildCustomerSuccessUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildInquiryConfirmationErrorMessage
import com.rensatra.core.manager.ui.createorder.menu.buildInquiryOrder
import com.rensatra.core.manager.ui.createorder.menu.buildLayoutErrorUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildNeighborhoodUiModels
import com.rensatra.core.manager.ui.createorder.menu.buildNeighborhoodsErrorUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildNeighborhoodsLoadingUiModel
import com.rensatra.core.manager.ui.createorder.menu.buildPreparationTimeUiModels
import com.rensatra.core.manager.ui.createorder.menu.buildPromiseTimeUiModels
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Every remote or stored value comes through appRepository. The fields below are built in
 * declaration order, and each stream refers only to streams declared above it, so moving a
 * declaration below its users would make those users read null during construction.
 */
class CreateOrderViewModel(application: Application, private val appRepository: AppRepository) : AndroidViewModel(application) {

    /**
     * Used to read the country-code strings that are matched in countryCodeFlowable() and put in
     * front of the phone number for the customer lookup.
     */
    val applicationContext: Application = getApplication<Application>()

    /**
     * Each Unit sent here by refreshBrands() starts a new brand load.
     */
    private val reloadBrandsSubject = PublishSubject.create<Unit>()
    /**
     * startWith(Unit) runs the first load as soon as something subscribes, and switchMap drops a
     * load that is still running when a reload arrives. Each load emits LOADING first, then
     * SUCCESS or ERROR. The shared replay means one request serves every stream below, and each
     * stream sees the latest status right away.
     */
    private val brandsFlowable: Flowable<Resource<List<Brand>>> = reloadBrandsSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .startWith(Unit)
        .switchMap {
            // A failure is turned into Resource.error inside the switchMap, so the outer stream
            // never ends with an error and a later refreshBrands() can still try again.
            appRepository.brands()
                .toFlowable()
                .map { Resource.success(it) }
                .onErrorReturn { Resource.error(it) }
                .startWith(Resource.loading<List<Brand>>())
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Each Unit sent here by refreshNeighborhoods() starts the neighborhood load again.
     */
    private val reloadNeighborhoodsSubject = PublishSubject.create<Unit>()
    /**
     * Loads the neighborhoods like brandsFlowable loads the brands: startWith(Unit) runs the first
     * load and refreshNeighborhoods() runs it again.
     */
    private val neighborhoodsFlowable: Flowable<Resource<List<Neighborhood>>> = reloadNeighborhoodsSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .startWith(Unit)
        .switchMap { appRepository.neighborhoods() }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * The result of the latest load; while it runs subscribers see IDLE. Other streams treat IDLE
     * here as "neighborhoods not ready yet".
     */
    private val neighborhoodListFlowable: Flowable<Resource<List<Neighborhood>>> = neighborhoodsFlowable
        .map { if (LOADING == it.status) Resource.idle<List<Neighborhood>>() else it }
        .startWith(Resource.idle<List<Neighborhood>>())
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()

    /**
     * Receives country menu item ids from setCountryCode(). The lookup below only handles
     * R.id.ksa, R.id.kw and R.id.uae.
     */
    private val countryCodeMenuItemSubject = PublishSubject.create<Int>()
    /**
     * The country is only editable once brands have loaded with data. Each new brands emission
     * restarts the inner stream, so a brand reload resets the choice to the stored country code.
     * Codes sent before that inner subscription exists are lost, because a PublishSubject keeps no
     * values.
     */
    private val countryCodeMenuItemFlowable: Flowable<Resource<Int>> = brandsFlowable
        .switchMap { resource ->
            if (SUCCESS == resource.status && resource.data != null) {
                // The stored code from countryCodeFlowable() comes first and user picks follow.
                // Because of switchMap, a pick made before the stored code arrives is dropped.
                countryCodeMenuItemSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .startWith(countryCodeFlowable())
                    .map { Resource.success(it) }
            } else {
                // While brands are loading or failed, the country is IDLE, which in turn makes the
                // customer IDLE.
                Flowable.just(Resource.idle<Int>())
            }
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Read by the customer idle, loading and error UI streams to get the current country code.
     */
    private val countryCodeMenuItemSuccessFlowable: Flowable<Resource<Int>> = countryCodeMenuItemFlowable
        .filter(SuccessStatusPredicate)

    /**
     * Receives raw phone text from setPhone().
     */
    private val phoneSubject = PublishSubject.create<String>()
    /**
     * Like the country code, the phone exists only after brands load and starts as SUCCESS with no
     * data. A brand reload clears it, and text sent before the inner subscription is dropped.
     */
    private val phoneFlowable: Flowable<Resource<String>> = brandsFlowable
        .switchMap { resource ->
            if (SUCCESS == resource.status && resource.data != null) {
                phoneSubject
                    .toFlowable(BackpressureStrategy.MISSING)
                    .map { Resource.success(it) }
                    .startWith(Resource.success<String>())
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * IDLE values are dropped here. Because phoneFlowable replays its latest value, firstOrError()
     * on this stream gives the phone as it is right now.
     */
    private val phoneSuccessFlowable: Flowable<Resource<String>> = phoneFlowable
        .filter { SUCCESS == it.status }

    /**
     * Receives a Unit from reloadCustomer() to repeat the lookup for the current number.
     */
    private val customerRefreshSubject = PublishSubject.create<Unit>()
    /**
     * Any change in country or phone starts a new lookup through switchMap, and the old lookup is
     * cancelled. A lookup only runs when the length fits the country: 10 characters for ksa, 8 for
     * kw, 10 for uae. Every other case, including brands not loaded yet, is IDLE. The length is a
     * character count, so the digits are not checked here.
     */
    private val customerFlowable: Flowable<Resource<Customer>> = Flowable.combineLatest(
        countryCodeMenuItemFlowable,
        phoneFlowable,
        CountryCodeAndPhoneZipper
    ).switchMap { (countryCode, phone) ->
        if (SUCCESS == countryCode.status && R.id.ksa == countryCode.data &&
                SUCCESS == phone.status && phone.data != null && phone.data!!.length == 10) {
            // startWith(Unit) runs the lookup right away. reloadCustomer() then repeats it for the
            // same number, and switchMap drops a lookup that is still running. A customer that is
            // not found gives SUCCESS with no data.
            customerRefreshSubject.toFlowable(BackpressureStrategy.MISSING).startWith(Unit).switchMap {
                // A leading "05" becomes "5" before the ksa country-code string is put in front.
                // For example, "0512345678" becomes "512345678" plus that prefix. A number that
                // does not start with "05" is sent with only the prefix added.
                appRepository
                    .customer(applicationContext.getString(R.string.country_code_ksa) +
                            phone.data!!.replaceFirst(Regex("^05"), "5"))
                    .toFlowable()
                    .map(CustomerSuccessMapperKsa)
                    .onErrorReturn(CustomerNotFoundRecoveryKsa)
                    .startWith(Resource.loading<Customer>())
            }
        } else if (SUCCESS == countryCode.status && R.id.kw == countryCode.data &&
                SUCCESS == phone.status && phone.data != null && phone.data!!.length == 8) {
            // kw numbers are sent as typed, with only the kw country-code string added, for
            // example prefix + "12345678".
            customerRefreshSubject.toFlowable(BackpressureStrategy.MISSING).startWith(Unit).switchMap {
                appRepository
                    .customer(applicationContext.getString(R.string.country_code_kw) +
                            phone.data!!)
                    .toFlowable()
                    .map(CustomerSuccessMapperKw)
                    .onErrorReturn(CustomerNotFoundRecoveryKw)
                    .startWith(Resource.loading<Customer>())
            }
        } else if (SUCCESS == countryCode.status && R.id.uae == countryCode.data &&
                SUCCESS == phone.status && phone.data != null && phone.data!!.length == 10) {
            // uae uses the same "05" to "5" rewrite as ksa, with the uae country-code string in
            // front.
            customerRefreshSubject.toFlowable(BackpressureStrategy.MISSING).startWith(Unit).switchMap {
                appRepository
                    .customer(applicationContext.getString(R.string.country_code_uae) +
                            phone.data!!.replaceFirst(Regex("^05"), "5"))
                    .toFlowable()
                    .map(CustomerSuccessMapperUae)
                    .onErrorReturn(CustomerNotFoundRecoveryUae)
                    .startWith(Resource.loading<Customer>())
            }
        } else {
            // IDLE drives the customer idle UI model and makes every field that depends on the
            // customer IDLE too.
            Flowable.just(Resource.idle<Customer>())
        }
    }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()

    /**
     * Receives typed names from setName(). They only matter while the customer was not found.
     */
    private val nameSubject = PublishSubject.create<String>()
    /**
     * A found customer gives a fixed CustomerNameModel with the stored name. A lookup that returns
     * no customer gives an editable name, starting at "" and then taking each setName() value.
     * Names typed before that point are lost. Each new customer emission resets the name.
     */
    private val nameFlowable: Flowable<Resource<CustomerDetails>> = customerFlowable
        .switchMap { customer ->
            val customerData = customer.data
            if (SUCCESS == customer.status) {
                if (customerData != null) {
                    Flowable.just(Resource.success<CustomerDetails>(CustomerNameModel(customerData.name)))
                } else {
                    nameSubject.toFlowable(BackpressureStrategy.MISSING)
                        .startWith("")
                        .map { Resource.success<CustomerDetails>(EditableCustomerNameData(it)) }
                }
            } else {
                Flowable.just(Resource.idle<CustomerDetails>())
            }
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Holds only names that can be used. It is read once per rebuild by the success UI and once
     * per submit.
     */
    private val nameSuccessFlowable: Flowable<Resource<CustomerDetails>> = nameFlowable
        .filter { SUCCESS == it.status && it.data != null }
    /**
     * Receives values from setNonArabicCustomer().
     */
    private val nonArabicCustomerSubject = PublishSubject.create<Boolean>()
    /**
     * Resets to false on every successful customer emission, whether or not a customer was found.
     * It stays IDLE otherwise.
     */
    private val nonArabicCustomerFlowable: Flowable<Resource<Boolean>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                nonArabicCustomerSubject.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(false)
                    .map { Resource.success(it) }
            } else {
                Flowable.just(Resource.idle<Boolean>())
            }
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Keeps only SUCCESS values, for the UI snapshot and for submit.
     */
    private val nonArabicCustomerSuccessFlowable: Flowable<Resource<Boolean>> = nonArabicCustomerFlowable
        .filter { SUCCESS == it.status }
    /**
     * Fed only by selectNewLocation(), so the only value that ever arrives here is NEW.
     */
    private val locationModeSubject = PublishSubject.create<CustomerLocationMode>()
    /**
     * A found customer starts in EXISTING mode and can switch to NEW. A customer who was not found
     * is fixed to NEW, so selectNewLocation() has no effect for them. distinctUntilChanged drops a
     * value equal to the one before it, so the streams below do not restart for a repeated mode.
     */
    private val locationModeFlowable: Flowable<Resource<CustomerLocationMode>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                if (customer.data != null) {
                    locationModeSubject.toFlowable(BackpressureStrategy.MISSING)
                        .map { Resource.success(it) }
                        .startWith(Resource.success(CustomerLocationMode.EXISTING))
                } else {
                    Flowable.just(Resource.success(CustomerLocationMode.NEW))
                }
            } else {
                Flowable.just(Resource.idle<CustomerLocationMode>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives location ids from setExistingLocationId().
     */
    private val existingLocationIdSubject = PublishSubject.create<String>()
    /**
     * In EXISTING mode this starts as SUCCESS with no location. Each id is then looked up among
     * the current customer's locations, and the lookup runs again when the customer changes. An id
     * that matches nothing gives SUCCESS with null data.
     */
    private val existingLocationFlowable: Flowable<Resource<CustomerLocation>> = locationModeFlowable
        .switchMap { locationMode ->
            val locationModeData = locationMode.data
            if (SUCCESS == locationMode.status && locationModeData != null) {
                when (locationModeData) {
                    CustomerLocationMode.EXISTING -> existingLocationIdSubject.toFlowable(BackpressureStrategy.MISSING)
                        .switchMap { id ->
                            customerFlowable.map { customer ->
                                Resource.success(customer.data?.locations?.find { it.id == id })
                            }
                        }
                        .startWith(Resource.success<CustomerLocation>())
                    // In NEW mode the location comes from the new-location streams instead, so the
                    // existing location is IDLE.
                    CustomerLocationMode.NEW -> Flowable.just(Resource.idle<CustomerLocation>())
                }
            } else {
                Flowable.just(Resource.idle<CustomerLocation>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives location types from setNewLocationType().
     */
    private val newLocationTypeSubject = PublishSubject.create<LocationType>()
    /**
     * Every setNewLocationType() call also becomes a Unit on dialogFlowable, whatever the current
     * mode is.
     */
    private val newLocationTypeSelected: Flowable<Unit> = newLocationTypeSubject
        .toFlowable(BackpressureStrategy.MISSING)
        .map { Unit }
    /**
     * A location type exists only in NEW mode and starts as AUTO. Switching back to EXISTING makes
     * it IDLE, and with it the neighborhood, map code, address, title and details streams.
     */
    private val newLocationTypeFlowable: Flowable<Resource<LocationType>> = locationModeFlowable
        .switchMap { customerLocationMode ->
            if (SUCCESS == customerLocationMode.status && CustomerLocationMode.NEW == customerLocationMode.data) {
                newLocationTypeSubject.toFlowable(BackpressureStrategy.MISSING)
                    .map { Resource.success(it) }
                    .startWith(Resource.success(LocationType.AUTO))
            } else {
                Flowable.just(Resource.idle<LocationType>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives neighborhood ids from setNeighborhoodId().
     */
    private val neighborhoodIdSubject = PublishSubject.create<String>()
    /**
     * Only the AUTO type uses a neighborhood. The id is matched against the neighborhood list, and
     * the match runs again when that list changes. So an id picked before the list has loaded
     * gives SUCCESS with null data, and then gives the real neighborhood once the list arrives.
     */
    private val newNeighborhoodFlowable: Flowable<Resource<Neighborhood>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status && LocationType.AUTO == locationType.data) {
                neighborhoodIdSubject.toFlowable(BackpressureStrategy.MISSING)
                    .switchMap { neighborhoodId ->
                        neighborhoodListFlowable.map { neighborhoods ->
                            Resource.success(neighborhoods.data?.find { it.id == neighborhoodId })
                        }
                    }
                    .startWith(Resource.success<Neighborhood>())
            } else {
                Flowable.just(Resource.idle<Neighborhood>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives values from the map-code input.
     */
    private val mapCodeSubject = PublishSubject.create<LocationMapCode>()
    /**
     * Only the MAP_CODE type uses a map code, and it starts as SUCCESS with no data. Every other
     * type, and an IDLE type, gives IDLE.
     */
    private val mapCodeFlowable: Flowable<Resource<LocationMapCode>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status) {
                if (LocationType.MAP_CODE == locationType.data) {
                    mapCodeSubject.toFlowable(BackpressureStrategy.MISSING)
                        .map { Resource.success(it) }
                        .startWith(Resource.success<LocationMapCode>())
                } else {
                    Flowable.just(Resource.idle<LocationMapCode>())
                }
            } else {
                Flowable.just(Resource.idle<LocationMapCode>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives addresses from setAddress(), which never passes null.
     */
    private val addressSubject = PublishSubject.create<Address>()
    /**
     * Only the ADDRESS type uses an address, and it starts as SUCCESS with no data. Every other
     * type, and an IDLE type, gives IDLE.
     */
    private val addressFlowable: Flowable<Resource<Address>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status) {
                if (LocationType.ADDRESS == locationType.data) {
                    addressSubject.toFlowable(BackpressureStrategy.MISSING)
                        .map { Resource.success(it) }
                        .startWith(Resource.success<Address>())
                } else {
                    Flowable.just(Resource.idle<Address>())
                }
            } else {
                Flowable.just(Resource.idle<Address>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives text from setNewLocationTitle().
     */
    private val newLocationTitleSubject = PublishSubject.create<String>()
    /**
     * Any location type in NEW mode has a title that starts as "". Changing the type resets it to
     * "".
     */
    private val newLocationTitleFlowable: Flowable<Resource<String>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status && locationType.data != null) {
                newLocationTitleSubject.toFlowable(BackpressureStrategy.MISSING)
                    .map { Resource.success(it) }
                    .startWith(Resource.success(""))
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * For each location type this takes one matching value from newLocationTitleFlowable and then
     * stops. Later title edits do not reach this stream until the type changes again. The success
     * UI combine uses it so that typing a title does not rebuild the form.
     */
    private val newLocationTitleSuccessFlowable: Flowable<Resource<String>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status && locationType.data != null) {
                newLocationTitleFlowable
                    .filter { locationType.status == it.status }
                    .take(1)
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
    /**
     * Receives text from setNewLocationDetails().
     */
    private val newLocationDetailsSubject = PublishSubject.create<String>()
    /**
     * Works like the title: it starts as "" for each location type in NEW mode. Unlike most
     * subjects here, it uses the LATEST strategy.
     */
    private val newLocationDetailsFlowable: Flowable<Resource<String>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status && locationType.data != null) {
                newLocationDetailsSubject.toFlowable(BackpressureStrategy.LATEST)
                    .map { Resource.success(it) }
                    .startWith(Resource.success(""))
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Gives one details value per location type, so that typing does not rebuild the success UI.
     * submitInquiry reads the full newLocationDetailsFlowable instead.
     */
    private val newLocationDetailsSuccessFlowable: Flowable<Resource<String>> = newLocationTypeFlowable
        .switchMap { locationType ->
            if (SUCCESS == locationType.status && locationType.data != null) {
                newLocationDetailsFlowable
                    .filter { locationType.status == it.status }
                    .take(1)
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
    /**
     * Receives brand ids from setBrandId().
     */
    private val brandIdSubject = PublishSubject.create<String>()
    /**
     * An existing location with data supplies its own branchId. Otherwise the chosen
     * neighborhood's branchId is used. Without a neighborhood, for example in EXISTING mode before
     * a location is picked, newNeighborhoodFlowable is IDLE and the result is SUCCESS with a null
     * id.
     */
    private val defaultBranchIdFlowable: Flowable<Resource<String>> = existingLocationFlowable
        .switchMap { location ->
            val locationData = location.data
            if (SUCCESS == location.status && locationData != null) {
                Flowable.just(Resource.success(locationData.branchId))
            } else {
                newNeighborhoodFlowable.map { neighborhood ->
                    Resource.success(neighborhood.data?.branchId)
                }
            }
        }
    /**
     * Turns the default branch id into the brand to preselect, then lets setBrandId() override
     * that choice. A new default branch id, or a brand reload, resets any manual choice.
     */
    private val brandFlowable: Flowable<Resource<Brand>> = defaultBranchIdFlowable
        .switchMapSingle { branchId ->
            val branchIdData = branchId.data
            if (SUCCESS == branchId.status && branchIdData != null) {
                // Asks the repository for the branch and keeps only its brandId. If that call
                // fails, the result is IDLE, so the first brand is preselected instead.
                appRepository.branchSingle(branchIdData)
                    .map { Resource.success(it.brandId) }
                    .onErrorReturn { Resource.idle<String>() }
            } else {
                Single.just(Resource.idle<String>())
            }
        }
        .switchMap { brandId ->
            val brandIdData = brandId.data
            // Waiting on brands here means a preselection made before brands load is applied once
            // they arrive.
            brandsFlowable.switchMap { brands ->
                val brandsData = brands.data
                if (SUCCESS == brands.status && brandsData != null && brandsData.isNotEmpty()) {
                    // For example, if the branch's brand is "b2" and the brands are [b1, b2], then
                    // b2 is preselected. With no id or no match, b1, the first brand, is used. An
                    // empty brand list goes to IDLE instead.
                    val preselectedBrand = brandsData.firstOrNull { it.id == brandIdData } ?: brandsData.first()
                    // A setBrandId() value that matches no loaded brand gives SUCCESS with null
                    // data.
                    brandIdSubject.toFlowable(BackpressureStrategy.MISSING)
                        .map { id -> Resource.success(brandsData.find { it.id == id }) }
                        .startWith(Resource.success(preselectedBrand))
                } else {
                    Flowable.just(Resource.idle<Brand>())
                }
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives branch ids from setBranchId().
     */
    private val branchIdSubject = PublishSubject.create<String>()
    /**
     * Maps the selected brand to its branches. This stream is not replayed, so each subscriber
     * re-reads brandFlowable, which does replay.
     */
    private val branchListFlowable: Flowable<Resource<List<Branch>>> = brandFlowable
        .map { brand ->
            val brandData = brand.data
            if (SUCCESS == brand.status && brandData != null) {
                Resource.success(brandData.branches)
            } else {
                Resource.idle()
            }
        }
    /**
     * Uses the same preselection as brands: the branch whose id equals the default branch id, or
     * else the first branch of the selected brand. Changing the brand restarts the list and clears
     * a manual branch pick. An id sent to setBranchId() that matches no branch gives SUCCESS with
     * null data.
     */
    private val branchFlowable: Flowable<Resource<Branch>> = defaultBranchIdFlowable
        .switchMap { branchId ->
            val branchIdData = branchId.data
            branchListFlowable.switchMap { branches ->
                val branchesData = branches.data
                if (SUCCESS == branches.status && branchesData != null && branchesData.isNotEmpty()) {
                    val preselectedBranch = branchesData.firstOrNull { it.id == branchIdData } ?: branchesData.first()
                    branchIdSubject.toFlowable(BackpressureStrategy.MISSING)
                        .map { id -> Resource.success(branchesData.find { it.id == id }) }
                        .startWith(Resource.success(preselectedBranch))
                } else {
                    Flowable.just(Resource.idle<Branch>())
                }
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives text from setNumber().
     */
    private val numberSubject = PublishSubject.create<String>()
    /**
     * Resets to "" on every successful customer emission, and is IDLE otherwise.
     */
    private val numberFlowable: Flowable<Resource<String>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                numberSubject.toFlowable(BackpressureStrategy.MISSING)
                    .startWith("")
                    .map { Resource.success(it) }
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Read once per UI rebuild and read fresh on submit.
     */
    private val numberSuccessFlowable: Flowable<Resource<String>> = numberFlowable
        .filter { SUCCESS == it.status }
    /**
     * Receives text from setPrice().
     */
    private val priceSubject = PublishSubject.create<String>()
    /**
     * Resets to "" on every successful customer emission, and is IDLE otherwise.
     */
    private val priceFlowable: Flowable<Resource<String>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                priceSubject.toFlowable(BackpressureStrategy.MISSING)
                    .startWith("")
                    .map { Resource.success(it) }
            } else {
                Flowable.just(Resource.idle<String>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Read once per UI rebuild and read fresh on submit.
     */
    private val priceSuccessFlowable: Flowable<Resource<String>> = priceFlowable
        .filter { SUCCESS == it.status }
    /**
     * The preparation-time choices in minutes form a fixed list that is offered only while the
     * customer is SUCCESS.
     */
    private val preparationTimeListFlowable: Flowable<Resource<List<Int>>> = customerFlowable
        .map { customer ->
            if (SUCCESS == customer.status) {
                Resource.success(listOf(
                    15,
                    30,
                    45,
                    60,
                    90,
                    120,
                    180
                ))
            } else {
                Resource.idle()
            }
        }
    /**
     * Receives minutes from setPreparationTime(). The value is not checked against the list.
     */
    private val preparationTimeSubject = PublishSubject.create<Int>()
    /**
     * Starts at the first choice, 15 minutes, and resets whenever the customer emits SUCCESS
     * again.
     */
    private val preparationTimeFlowable: Flowable<Resource<Int>> = preparationTimeListFlowable
        .switchMap { list ->
            val listData = list.data
            if (SUCCESS == list.status && listData != null && listData.isNotEmpty()) {
                preparationTimeSubject
                    .toFlowable(BackpressureStrategy.MISSING)
                    .map { Resource.success(it) }
                    .startWith(Resource.success(listData.first()))
            } else {
                Flowable.just(Resource.idle<Int>())
            }
        }
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Builds the promise-time choices: the fixed list, with the chosen location's or
     * neighborhood's promise time put in front when that time is positive. For example, 2,700,000
     * ms becomes 45 minutes, giving [45, 15, 30, 45, 60, 90, 120, 180], so a value that matches a
     * default shows up twice.
     */
    private val promiseTimeListFlowable: Flowable<Resource<List<Int>>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                Flowable.just(listOf(
                    15,
                    30,
                    45,
                    60,
                    90,
                    120,
                    180
                ))
                    .switchMap { initialTimeList ->
                        existingLocationFlowable.switchMap { location ->
                            val locationData = location.data
                            if (SUCCESS == location.status && locationData != null) {
                                // toMinutes truncates, so 89,999 ms becomes 1 minute, and anything
                                // under 60,000 ms becomes 0, which keeps the default list
                                // unchanged.
                                val promiseTime = TimeUnit.MILLISECONDS.toMinutes(locationData.promiseTime).toInt()
                                // the location's own promise time goes in front of the default choices
                                val list = if (promiseTime > 0) listOf(promiseTime) + initialTimeList else initialTimeList
                                Flowable.just(Resource.success(list))
                            } else {
                                // Without an existing location, the neighborhood supplies the
                                // promise time. Without either, the plain default list is used.
                                newNeighborhoodFlowable.map { neighborhood ->
                                    val neighborhoodData = neighborhood.data
                                    if (SUCCESS == neighborhood.status && neighborhoodData != null) {
                                        val promiseTime = TimeUnit.MILLISECONDS.toMinutes(neighborhoodData.promiseTime).toInt()
                                        val list = if (promiseTime > 0) listOf(promiseTime) + initialTimeList else initialTimeList
                                        Resource.success(list)
                                    } else {
                                        Resource.success(initialTimeList)
                                    }
                                }
                            }
                        }
                    }
            } else {
                Flowable.just(Resource.idle<List<Int>>())
            }
        }
    /**
     * Receives minutes from setPromiseTime().
     */
    private val promiseTimeSubject = PublishSubject.create<Int>()
    /**
     * The default promise time comes from the first of these that applies: the existing location,
     * then the neighborhood, then the first entry of the promise list. After the next map step, a
     * default of 0 minutes becomes IDLE and does not fall back to the list. Once there is a
     * default, setPromiseTime() values override it until the default changes.
     */
    private val promiseTimeFlowable: Flowable<Resource<Int>> = existingLocationFlowable
        .switchMap { location ->
            val locationData = location.data
            if (SUCCESS == location.status && locationData != null) {
                val promiseTime = TimeUnit.MILLISECONDS.toMinutes(locationData.promiseTime).toInt()
                Flowable.just(Resource.success(promiseTime))
            } else {
                newNeighborhoodFlowable.switchMap { neighborhood ->
                    val neighborhoodData = neighborhood.data
                    if (SUCCESS == neighborhood.status && neighborhoodData != null) {
                        val promiseTime = TimeUnit.MILLISECONDS.toMinutes(neighborhoodData.promiseTime).toInt()
                        Flowable.just(Resource.success(promiseTime))
                    } else {
                        // With no location and no neighborhood this gives 15, the first fixed
                        // choice. If the customer is not SUCCESS, the list is IDLE with null data,
                        // and the value ends up IDLE.
                        promiseTimeListFlowable.map { Resource.success(it.data?.firstOrNull()) }
                    }
                }
            }
        }
        .map { resource -> if (resource.data == 0) Resource.idle<Int>() else resource }
        .switchMap { resource ->
            if (SUCCESS == resource.status && resource.data != null) {
                // Each new default resets any manual choice, because switchMap subscribes to the
                // subject again.
                promiseTimeSubject
                    .toFlowable(BackpressureStrategy.MISSING)
                    .map { Resource.success(it) }
                    .startWith(Resource.success(resource.data))
            } else {
                Flowable.just(Resource.idle<Int>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Receives values from setPaymentMethod().
     */
    private val paymentMethodSubject = PublishSubject.create<PaymentMethod>()
    /**
     * Starts at CASH and resets to CASH on every successful customer emission.
     */
    private val paymentMethodFlowable: Flowable<Resource<PaymentMethod>> = customerFlowable
        .switchMap { customer ->
            if (SUCCESS == customer.status) {
                paymentMethodSubject.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(PaymentMethod.CASH)
                    .map { Resource.success(it) }
            } else {
                Flowable.just(Resource.idle<PaymentMethod>())
            }
        }
        .distinctUntilChanged()
        .onBackpressureLatest()
        .replay(1)
        .autoConnect()
    /**
     * Emits the brands-loading model for each LOADING brands emission, which also covers every
     * refreshBrands() call.
     */
    private val brandsLoadingUiModelFlowable: Flowable<List<OrderUiModel>> = brandsFlowable
        .filter { LOADING == it.status }
        .map { Unit }
        .map {
            buildBrandsLoadingUiModel()
        }
    /**
     * Emits the brands-error model for each failed brands load.
     */
    private val brandsErrorUiModelFlowable: Flowable<List<OrderUiModel>> = brandsFlowable
        .filter { ERROR == it.status }
        .map { Unit }
        .map {
            buildBrandsErrorUiModel()
        }
    /**
     * The loading model only shows after brands load, while the neighborhood list is IDLE, and
     * then only for LOADING values from the neighborhood load. Each of those LOADING values builds
     * the model again through its Single.
     */
    private val neighborhoodsLoadingUiModelFlowable: Flowable<List<OrderUiModel>> = brandsFlowable
        .filter { SUCCESS == it.status }
        .map { Unit }
        .switchMap {
            neighborhoodListFlowable
                .filter { IDLE == it.status }
                .map { Unit }
                .switchMap {
                    neighborhoodsFlowable
                        .filter { LOADING == it.status }
                        .map { Unit }
                        .switchMapSingle {
                            buildNeighborhoodsLoadingUiModel()
                        }
                }
        }
    /**
     * Mirrors the loading case: after brands load and while the neighborhood list is not SUCCESS,
     * each ERROR from the neighborhood load builds the error model.
     */
    private val neighborhoodsErrorUiModelFlowable: Flowable<List<OrderUiModel>> = brandsFlowable
        .filter { SUCCESS == it.status }
        .map { Unit }
        .switchMap {
            neighborhoodListFlowable
                .filter { SUCCESS != it.status }
                .map { Unit }
                .switchMap {
                    neighborhoodsFlowable
                        .filter { ERROR == it.status }
                        .map { Unit }
                        .switchMapSingle {
                            buildNeighborhoodsErrorUiModel()
                        }
                }
        }
    /**
     * The customer form is only built once neighborhoods have loaded with data. For an IDLE
     * customer, each country-code value rebuilds the idle model together with the current phone,
     * which is read once with firstOrError(). distinctUntilChanged drops a customer emission equal
     * to the one before it.
     */
    private val customerIdleUiModelFlowable: Flowable<List<OrderUiModel>> = neighborhoodListFlowable
        .switchMap { neighborhoods ->
            if (SUCCESS == neighborhoods.status && neighborhoods.data != null) {
                customerFlowable
                    .distinctUntilChanged()
                    .switchMap { customer ->
                        if (IDLE == customer.status) {
                            countryCodeMenuItemSuccessFlowable.switchMapSingle { countryCode ->
                                val countryCodeData = countryCode.data
                                phoneSuccessFlowable
                                    .firstOrError()
                                    .map { phone -> buildCustomerIdleUiModel(countryCodeData, phone.data) }
                            }
                        } else {
                            Flowable.never<List<OrderUiModel>>()
                        }
                    }
            } else {
                Flowable.never<List<OrderUiModel>>()
            }
        }
    /**
     * Each LOADING customer emission reads the current country code and phone once and builds the
     * loading model. Other statuses map to a Single that never completes, so they add nothing to
     * the stream.
     */
    private val customerLoadingUiModelFlowable: Flowable<List<OrderUiModel>> = neighborhoodListFlowable
        .switchMap { neighborhoods ->
            if (SUCCESS == neighborhoods.status && neighborhoods.data != null) {
                customerFlowable.flatMapSingle { customer ->
                    if (LOADING == customer.status) {
                        countryCodeMenuItemSuccessFlowable
                            .firstOrError()
                            .flatMap { countryCode ->
                                val countryCodeData = countryCode.data
                                phoneSuccessFlowable
                                    .firstOrError()
                                    .map { phone -> buildCustomerLoadingUiModel(countryCodeData, phone.data) }
                            }
                    } else {
                        Single.never<List<OrderUiModel>>()
                    }
                }
            } else {
                Flowable.never<List<OrderUiModel>>()
            }
        }
    /**
     * Same shape as the loading case, but it reacts to ERROR customer emissions.
     */
    private val customerErrorUiModelFlowable: Flowable<List<OrderUiModel>> = neighborhoodListFlowable
        .switchMap { neighborhoods ->
            if (SUCCESS == neighborhoods.status && neighborhoods.data != null) {
                customerFlowable.flatMapSingle { customer ->
                    if (ERROR == customer.status) {
                        countryCodeMenuItemSuccessFlowable
                            .firstOrError()
                            .flatMap { countryCode ->
                                val countryCodeData = countryCode.data
                                phoneSuccessFlowable
                                    .firstOrError()
                                    .map { phone -> buildCustomerErrorUiModel(countryCodeData, phone.data) }
                            }
                    } else {
                        Single.never<List<OrderUiModel>>()
                    }
                }
            } else {
                Flowable.never<List<OrderUiModel>>()
            }
        }
    /**
     * A found or not-found customer rebuilds the form from 19 field streams. The fields marked
     * take(1) give only their value at that moment, so typing a phone, name, number or price does
     * not rebuild the form, while the others rebuild it on every change.
     * buildCustomerSuccessUiModel reads the arguments by position, so this order must match what
     * it expects.
     */
    private val customerSuccessUiModelFlowable: Flowable<List<OrderUiModel>> = neighborhoodListFlowable
        .switchMap { neighborhoods ->
            if (SUCCESS == neighborhoods.status && neighborhoods.data != null) {
                customerFlowable.switchMap { customer ->
                    if (SUCCESS == customer.status) {
                        Flowable.combineLatest(
                            listOf<Flowable<out Resource<*>>>(
                                countryCodeMenuItemFlowable,
                                phoneSuccessFlowable.take(1),
                                nameSuccessFlowable.take(1),
                                nonArabicCustomerSuccessFlowable.take(1),
                                locationModeFlowable,
                                existingLocationFlowable,
                                newNeighborhoodFlowable,
                                newLocationTypeFlowable,
                                newLocationTitleSuccessFlowable,
                                newLocationDetailsSuccessFlowable,
                                mapCodeFlowable,
                                addressFlowable,
                                brandFlowable,
                                branchFlowable,
                                numberSuccessFlowable.take(1),
                                priceSuccessFlowable.take(1),
                                preparationTimeFlowable,
                                promiseTimeFlowable,
                                paymentMethodFlowable
                            ),
                            Function<Array<Any>, List<Any>> { it.toList() }
                        )
                            .debounce(5, TimeUnit.MILLISECONDS)
                            .map { args -> args.map { it as Resource<*> } }
                            .flatMapSingle { args ->
                                buildCustomerSuccessUiModel(args)
                                    .onErrorReturn { throwable ->
                                        Bugsnag.notify(throwable)
                                        // A failure while building the form is reported to Bugsnag
                                        // and replaced by the layout-error model, so the UI stream
                                        // keeps running.
                                        buildLayoutErrorUiModel()
                                    }
                            }
                    } else {
                        Flowable.never<List<OrderUiModel>>()
                    }
                }
            } else {
                Flowable.never<List<OrderUiModel>>()
            }
        }
    /**
     * The screen renders whichever list was emitted most recently by these eight sources.
     */
    private val uiModelsFlowable: Flowable<List<OrderUiModel>> = Flowable.merge(
        listOf(
            brandsLoadingUiModelFlowable,
            brandsErrorUiModelFlowable,
            neighborhoodsLoadingUiModelFlowable,
            neighborhoodsErrorUiModelFlowable,
            customerIdleUiModelFlowable,
            customerLoadingUiModelFlowable,
            customerErrorUiModelFlowable,
            customerSuccessUiModelFlowable
        )
    )
    //customer locations
    private val customerLocationsFlowable: Flowable<List<FormItem>> = customerFlowable
        .filter(CustomerPresentPredicate)
        .map { it.data!! }
        .flatMapSingle { customer ->
            val locationUiModels = Flowable.fromIterable(customer.locations)
                .flatMapSingle { location -> buildCustomerLocationUiModel(location) }
                .toList()
            // Each found customer's locations are turned into items, and the list ends with one
            // CustomerLocationAction item. A customer who was not found emits nothing here.
            val locationAction = Single.just(CustomerLocationAction)
            // Zips the converted location items with the single action item to make the final
            // list.
            Single.zip(
                locationUiModels,
                locationAction,
                BiFunction { locations: List<FormItem>, action: CustomerLocationAction ->
                    locations + action
                }
            )
        }
    /**
     * Receives a trigger from showCustomerLocationsDialog(). It is exposed on its own and also
     * merged into dialogFlowable.
     */
    private val showCustomerLocationsDialogSubject = PublishSubject.create<Unit>()
    private val showCustomerLocationsDialogFlowable: Flowable<Unit> = showCustomerLocationsDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    //neighborhoods
    private val neighborhoodItemsFlowable: Flowable<List<LocationListItem>> = neighborhoodListFlowable
        .filter { SUCCESS == it.status && it.data != null }
        .map { it.data!! }
        .flatMapSingle { neighborhoods ->
            buildNeighborhoodUiModels(neighborhoods)
        }
    /**
     * Receives a trigger from showNeighborhoodDialog().
     */
    private val showNeighborhoodDialogSubject = PublishSubject.create<Unit>()
    private val showNeighborhoodDialogFlowable: Flowable<Unit> = showNeighborhoodDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    //map code
    private val showMapCodeDialogSubject = PublishSubject.create<Unit>()
    /**
     * This trigger reaches subscribers only through dialogFlowable.
     */
    private val showMapCodeDialogFlowable: Flowable<Unit> = showMapCodeDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    /**
     * Receives a trigger from showGeoCoordinateDialog().
     */
    private val showGeoCoordinateDialogSubject = PublishSubject.create<Unit>()
    /**
     * Each trigger waits for the first branch that has data and emits "latitude,longitude", for
     * example "24.7,46.6". A new trigger cancels a wait that is still running.
     */
    private val showGeoCoordinateDialogFlowable: Flowable<String> = showGeoCoordinateDialogSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .switchMapSingle {
            branchFlowable
                .filter { SUCCESS == it.status && it.data != null }
                .map { it.data!! }
                .firstOrError()
                .map { branch -> "${branch.latitude},${branch.longitude}" }
        }
    //brands
    private val brandsListFlowable: Flowable<List<BrandUiModel>> = brandsFlowable
        .filter { SUCCESS == it.status && it.data != null }
        .map { it.data!! }
        .map { brands ->
            buildBrandUiModels(brands)
        }
    /**
     * Receives a trigger from showBrandsDialog().
     */
    private val showBrandsDialogSubject = PublishSubject.create<Unit>()
    private val showBrandsDialogFlowable: Flowable<Unit> = showBrandsDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    //branches
    private val branchListUiFlowable: Flowable<List<BrandUiModel>> = branchListFlowable
        .switchMap { branches ->
            val branchesData = branches.data
            // Only non-empty branch lists are turned into items. An empty list or an IDLE state
            // emits nothing, so a subscriber keeps the last list it received.
            if (SUCCESS == branches.status && branchesData != null && branchesData.isNotEmpty()) {
                Flowable.just(buildBranchUiModels(branchesData))
            } else {
                Flowable.never<List<BrandUiModel>>()
            }
        }
    /**
     * Receives a trigger from showBranchesDialog().
     */
    private val showBranchesDialogSubject = PublishSubject.create<Unit>()
    private val showBranchesDialogFlowable: Flowable<Unit> = showBranchesDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    /** The time list last handed to a dialog, read back by summaryItemAt(). */
    private var summaryItems: List<SummaryItem> = emptyList()
    /**
     * Each subscription reads the current preparation list once. If the list is not SUCCESS, the
     * Single never completes. A failed build yields an empty list. The result replaces
     * summaryItems, which summaryItemAt() reads.
     */
    private val preparationTimeDialogFlowable: Single<List<SummaryItem>> = preparationTimeListFlowable
        .firstOrError()
        .flatMap { list ->
            val listData = list.data
            if (SUCCESS == list.status && listData != null && listData.isNotEmpty()) {
                buildPreparationTimeUiModels(listData).onErrorReturn { emptyList() }
            } else {
                Single.never<List<SummaryItem>>()
            }
        }
        .doOnSuccess { summaryItems = it }
    /**
     * Receives a trigger from showPreparationTimeDialog().
     */
    private val showPreparationTimeDialogSubject = PublishSubject.create<Unit>()
    private val showPreparationTimeDialogFlowable: Flowable<Unit> = showPreparationTimeDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    /**
     * Works like the preparation dialog, but uses the promise list. Both dialogs write
     * summaryItems, so summaryItemAt() reads whichever dialog list was loaded last.
     */
    private val promiseTimeDialogFlowable: Single<List<SummaryItem>> = promiseTimeListFlowable
        .firstOrError()
        .flatMap { list ->
            val listData = list.data
            if (SUCCESS == list.status && listData != null && listData.isNotEmpty()) {
                buildPromiseTimeUiModels(listData).onErrorReturn { emptyList() }
            } else {
                Single.never<List<SummaryItem>>()
            }
        }
        .doOnSuccess { summaryItems = it }
    /**
     * Receives a trigger from showPromiseTimeDialog().
     */
    private val showPromiseTimeDialogSubject = PublishSubject.create<Unit>()
    private val showPromiseTimeDialogFlowable: Flowable<Unit> = showPromiseTimeDialogSubject
        .toFlowable(BackpressureStrategy.MISSING)
    /**
     * True only while a customer lookup is running.
     */
    private val customerLoadingFlowable: Flowable<Boolean> = customerFlowable
        .map { LOADING == it.status }
    /**
     * Receives a trigger from submitInquiry().
     */
    private val submitInquirySubject = PublishSubject.create<Unit>()
    /**
     * Each trigger takes one snapshot of all 19 fields, in the same order as the success UI list
     * but with the full streams, so the latest typed values are used. It builds the order, submits
     * it, and emits SUCCESS or ERROR. combineLatest waits until every field has emitted at least
     * once. Submitting again drops a submission that is still running. replay(1).refCount()
     * disconnects when there are no subscribers.
     */
    private val submitInquiryFlowable: Flowable<Resource<Unit>> = submitInquirySubject
        .toFlowable(BackpressureStrategy.MISSING)
        .switchMap {
            Flowable.combineLatest(
                listOf<Flowable<out Resource<*>>>(
                    countryCodeMenuItemFlowable,
                    phoneSuccessFlowable,
                    nameSuccessFlowable,
                    nonArabicCustomerSuccessFlowable,
                    locationModeFlowable,
                    existingLocationFlowable,
                    newNeighborhoodFlowable,
                    newLocationTypeFlowable,
                    newLocationTitleFlowable,
                    newLocationDetailsFlowable,
                    mapCodeFlowable,
                    addressFlowable,
                    brandFlowable,
                    branchFlowable,
                    numberSuccessFlowable,
                    priceSuccessFlowable,
                    preparationTimeFlowable,
                    promiseTimeFlowable,
                    paymentMethodFlowable
                ),
                Function<Array<Any>, List<Any>> { it.toList() }
            )
                .take(1)
                .map { args -> args.map { it as Resource<*> } }
                .flatMapCompletable { args ->
                    buildInquiryOrder(args)
                        .flatMapCompletable { inquiryOrder ->
                            appRepository.submitInquiry(inquiryOrder)
                        }
                }
                .andThen(Flowable.just(Resource.success<Unit>()))
                .onErrorReturn { Resource.error(it) }
        }
        .onBackpressureLatest()
        .replay(1)
        .refCount()
    /**
     * Emits once for each submission that succeeds.
     */
    private val submitInquiryDoneFlowable: Flowable<Unit> = submitInquiryFlowable
        .filter { SUCCESS == it.status }
        .map { Unit }
    /**
     * Turns each failed submission into a message for display.
     */
    private val submitInquiryErrorFlowable: Flowable<String> = submitInquiryFlowable
        .filter { ERROR == it.status }
        .map { buildInquiryConfirmationErrorMessage(it.error) }
    /**
     * Merges every dialog trigger into one stream of Unit events. The geo-coordinate string is
     * dropped here, and each location-type selection counts as an event too.
     */
    private val dialogFlowable: Flowable<Unit> = Flowable.merge(
        listOf(
            showCustomerLocationsDialogFlowable,
            showNeighborhoodDialogFlowable,
            showMapCodeDialogFlowable,
            showGeoCoordinateDialogFlowable
                .map { Unit },
            showBrandsDialogFlowable,
            showBranchesDialogFlowable,
            showPreparationTimeDialogFlowable,
            showPromiseTimeDialogFlowable,
            newLocationTypeSelected
        )
    )

    fun getAppRepository(): AppRepository {
        return appRepository
    }

    /**
     * Restarts the shared brand load. Every stream that depends on brands then resets to its
     * defaults.
     */
    fun refreshBrands() {
        reloadBrandsSubject.onNext(Unit)
    }

    /**
     * Restarts the neighborhood load.
     */
    fun refreshNeighborhoods() {
        reloadNeighborhoodsSubject.onNext(Unit)
    }

    /**
     * This refreshes the repository's data, then reloadCustomer() repeats the lookup for the
     * current phone.
     */
    fun refreshCustomer() {
        appRepository.refresh()
        reloadCustomer()
    }

    // Maps the stored country code to the id of the matching country menu item
    private fun countryCodeFlowable(): Flowable<Int> {
        // A stored code that matches none of the three country strings, or a failed read, falls
        // back to R.id.ksa. take(1) ends the stream after one value.
        return appRepository.countryCode()
            .map { countryCode ->
                when (countryCode) {
                    applicationContext.getString(R.string.country_code_ksa) -> R.id.ksa
                    applicationContext.getString(R.string.country_code_kw) -> R.id.kw
                    applicationContext.getString(R.string.country_code_uae) -> R.id.uae
                    else -> R.id.ksa
                }
            }
            .onErrorReturn { R.id.ksa }
            .toFlowable()
            .take(1)
    }

    /**
     * Has no effect until brands have loaded, because the subject has no subscriber before then.
     */
    fun setCountryCode(countryCode: Int) {
        countryCodeMenuItemSubject.onNext(countryCode)
    }

    /**
     * Text sent before brands load is dropped, and each change can start a new customer lookup.
     */
    fun setPhone(phone: String) {
        phoneSubject.onNext(phone)
    }

    /**
     * Repeats the lookup only while a valid country and phone pair is active. Otherwise nothing is
     * listening to the subject.
     */
    fun reloadCustomer() {
        customerRefreshSubject.onNext(Unit)
    }

    fun setName(name: String) {
        nameSubject.onNext(name)
    }

    fun setNonArabicCustomer(value: Boolean) {
        nonArabicCustomerSubject.onNext(value)
    }

    /**
     * Only takes effect for a found customer in EXISTING mode.
     */
    fun selectNewLocation() {
        locationModeSubject.onNext(CustomerLocationMode.NEW)
    }

    /**
     * The id is matched against the current customer's locations. An unknown id gives SUCCESS with
     * null data.
     */
    fun setExistingLocationId(id: String) {
        existingLocationIdSubject.onNext(id)
    }

    /**
     * Besides changing the type in NEW mode, every call also emits a dialog event.
     */
    fun setNewLocationType(type: LocationType) {
        newLocationTypeSubject.onNext(type)
    }

    /**
     * The id is matched against the loaded neighborhoods, and only while the type is AUTO.
     */
    fun setNeighborhoodId(id: String) {
        neighborhoodIdSubject.onNext(id)
    }

    /**
     * A null address is ignored, so the last address is kept.
     */
    fun setAddress(address: Address?) {
        if (address != null) {
            addressSubject.onNext(address)
        }
    }

    fun setNewLocationTitle(title: String) {
        newLocationTitleSubject.onNext(title)
    }

    fun setNewLocationDetails(details: String) {
        newLocationDetailsSubject.onNext(details)
    }

    fun setBrandId(id: String) {
        brandIdSubject.onNext(id)
    }

    fun setBranchId(id: String) {
        branchIdSubject.onNext(id)
    }

    fun setNumber(number: String) {
        numberSubject.onNext(number)
    }

    fun setPrice(price: String) {
        priceSubject.onNext(price)
    }

    fun setPreparationTime(preparationTime: Int) {
        preparationTimeSubject.onNext(preparationTime)
    }

    fun setPromiseTime(promiseTime: Int) {
        promiseTimeSubject.onNext(promiseTime)
    }

    fun setPaymentMethod(paymentMethod: PaymentMethod) {
        paymentMethodSubject.onNext(paymentMethod)
    }

    fun getUiModelsFlowable(): Flowable<List<OrderUiModel>> {
        return uiModelsFlowable
    }

    fun getCustomerLocationsFlowable(): Flowable<List<FormItem>> {
        return customerLocationsFlowable
    }

    fun getShowCustomerLocationsDialogFlowable(): Flowable<Unit> {
        return showCustomerLocationsDialogFlowable
    }

    fun showCustomerLocationsDialog() {
        showCustomerLocationsDialogSubject.onNext(Unit)
    }

    fun getNeighborhoodListFlowable(): Flowable<List<LocationListItem>> {
        return neighborhoodItemsFlowable
    }

    fun getShowNeighborhoodDialogFlowable(): Flowable<Unit> {
        return showNeighborhoodDialogFlowable
    }

    fun showNeighborhoodDialog() {
        showNeighborhoodDialogSubject.onNext(Unit)
    }

    fun showMapCodeDialog() {
        showMapCodeDialogSubject.onNext(Unit)
    }

    fun getShowGeoCoordinateDialogFlowable(): Flowable<String> {
        return showGeoCoordinateDialogFlowable
    }

    fun showGeoCoordinateDialog() {
        showGeoCoordinateDialogSubject.onNext(Unit)
    }

    fun getBrandsListFlowable(): Flowable<List<BrandUiModel>> {
        return brandsListFlowable
    }

    fun getShowBrandsDialogFlowable(): Flowable<Unit> {
        return showBrandsDialogFlowable
    }

    fun showBrandsDialog() {
        showBrandsDialogSubject.onNext(Unit)
    }

    fun getBranchListUiFlowable(): Flowable<List<BrandUiModel>> {
        return branchListUiFlowable
    }

    fun getShowBranchesDialogFlowable(): Flowable<Unit> {
        return showBranchesDialogFlowable
    }

    fun showBranchesDialog() {
        showBranchesDialogSubject.onNext(Unit)
    }

    /**
     * Indexes the list from the dialog that was loaded last. Before any dialog list has loaded,
     * the list is empty, and an out-of-range index throws IndexOutOfBoundsException.
     */
    fun summaryItemAt(i: Int): SummaryItem {
        return summaryItems[i]
    }

    fun getPreparationTimeDialogFlowable(): Single<List<SummaryItem>> {
        return preparationTimeDialogFlowable
    }

    fun getShowPreparationTimeDialogFlowable(): Flowable<Unit> {
        return showPreparationTimeDialogFlowable
    }

    fun showPreparationTimeDialog() {
        showPreparationTimeDialogSubject.onNext(Unit)
    }

    fun getPromiseTimeDialogFlowable(): Single<List<SummaryItem>> {
        return promiseTimeDialogFlowable
    }

    fun getShowPromiseTimeDialogFlowable(): Flowable<Unit> {
        return showPromiseTimeDialogFlowable
    }

    fun showPromiseTimeDialog() {
        showPromiseTimeDialogSubject.onNext(Unit)
    }

    fun getCustomerLoadingFlowable(): Flowable<Boolean> {
        return customerLoadingFlowable
    }

    /**
     * Each call takes a fresh snapshot and submits it. Results arrive only while something
     * subscribes to the done or error streams.
     */
    fun submitInquiry() {
        submitInquirySubject.onNext(Unit)
    }

    fun getSubmitInquiryDoneFlowable(): Flowable<Unit> {
        return submitInquiryDoneFlowable
    }

    fun getSubmitInquiryErrorFlowable(): Flowable<String> {
        return submitInquiryErrorFlowable
    }

    /**
     * Emits Unit for every dialog trigger and for every location-type selection.
     */
    fun getDialogFlowable(): Flowable<Unit> {
        return dialogFlowable
    }
}
