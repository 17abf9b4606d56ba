/*
 * Turns the create-order view model's state into lists of form rows for each loading, error and
 * success stage, and turns the same state into a validated InquiryOrder.
 * buildCustomerSuccessUiModel and buildInquiryOrder both read one positional list of Resource
 * values, indices 0 to 18, so both must agree with whoever assembles that list. Row callbacks call
 * the view model's setters and dialog openers, so user edits and picks flow back into the view
 * model. The Single-returning builders do their work on subscription and route any exception to
 * onError. buildInquiryOrder reports each invalid field as a specific exception, which
 * buildInquiryConfirmationErrorMessage turns into a message.
 */
package com.rensatra.core.manager.ui.createorder.menu

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.rensatra.core.manager.R
import com.rensatra.core.manager.data.location.Address
import com.rensatra.core.manager.data.location.AddressOnlyLocation
import com.rensatra.core.manager.data.location.InquiryNewAutoLocationWithNeighborhood
import com.rensatra.core.manager.data.location.Branch
import com.rensatra.core.manager.data.location.Brand
import com.rensatra.core.manager.data.location.CustomerLocation
import com.rensatra.core.manager.data.location.ExistingLocationRef
import com.rensatra.core.manager.data.location.InquiryNewGeoCoordinateLocation
import com.rensatra.core.manager.data.location.InquiryNewMapCodeLocation
import com.rensatra.core.manager.data.location.InquiryOrder
import com.rensatra.core.manager.data.location.Neighborhood
import com.rensatra.core.manager.data.location.PaymentMethod as PaymentType
import com.rensatra.core.manager.data.location.Resource
import com.rensatra.core.manager.ui.createorder.CreateOrderViewModel
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerCountryCodeException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerLocationException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerLocationExistingSelectionException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerLocationGeoCoordinateException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerLocationMapCodeException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerLocationTitleException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerNameException
import com.rensatra.core.manager.ui.createorder.exception.BadCustomerPhoneException
import com.rensatra.core.manager.ui.createorder.exception.BadOrderInquiryDataException
import com.rensatra.core.manager.ui.createorder.exception.BadOrderNumberException
import com.rensatra.core.manager.ui.createorder.exception.BadPriceAmountException
import com.rensatra.core.manager.ui.createorder.item.AddressDetailsUiModel
import com.rensatra.core.manager.ui.createorder.item.AddressLabelUiModel
import com.rensatra.core.manager.ui.createorder.item.BrandUiModel
import com.rensatra.core.manager.ui.createorder.item.CustomerDetails
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationMode
import com.rensatra.core.manager.ui.createorder.item.CreateOrderCheckboxItemUiModel
import com.rensatra.core.manager.ui.createorder.item.CustomerLocationUiModel
import com.rensatra.core.manager.ui.createorder.item.CustomerNameModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPhoneItemUiModel
import com.rensatra.core.manager.ui.createorder.item.EditableCustomerName
import com.rensatra.core.manager.ui.createorder.item.EditableCustomerNameData
import com.rensatra.core.manager.ui.createorder.item.ErrorUiModel
import com.rensatra.core.manager.ui.createorder.item.ExtraInfoUiModel
import com.rensatra.core.manager.ui.createorder.item.FormItem
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPickerItemUiModel
import com.rensatra.core.manager.ui.createorder.item.LocationMapCode
import com.rensatra.core.manager.ui.createorder.item.LocationListItem
import com.rensatra.core.manager.ui.createorder.item.LocationType
import com.rensatra.core.manager.ui.createorder.item.LocationTypeUiModel
import com.rensatra.core.manager.ui.createorder.item.LoadingUiModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderAutoLocationDetailsItemUiModel
import com.rensatra.core.manager.ui.createorder.item.OrderUiModel
import com.rensatra.core.manager.ui.createorder.item.PaymentMethod
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPaymentMethodItemUiModel
import com.rensatra.core.manager.ui.createorder.item.PromiseTimeUiModel
import com.rensatra.core.manager.ui.createorder.item.SectionHeaderUiModel
import com.rensatra.core.manager.ui.createorder.item.SummaryItem
import com.rensatra.core.manager.ui.createorder.item.TimeRangeUiModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderAutoLocationTitleItemUiModel
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The builders read resources and strings through the view model's application context. */
private val CreateOrderViewModel.context: Context
    get() = applicationContext

/**
 * Brands loading stage: a single loading row with no header or other fields.
 */
fun CreateOrderViewModel.buildBrandsLoadingUiModel(): List<OrderUiModel> {
    return listOf(
        LoadingUiModel(R.string.create_order_brands_loading)
    )
}

/**
 * Brands error stage: a single error row whose retry button calls refreshBrands.
 */
fun CreateOrderViewModel.buildBrandsErrorUiModel(): List<OrderUiModel> {
    return listOf(
        ErrorUiModel(R.string.create_order_brands_error, R.string.button_retry) {
            refreshBrands()
        }
    )
}

/**
 * Unlike the brands loading builder, this one is wrapped in a Single; the shared
 * NeighborhoodsLoadingSource emits the loading row on each subscription.
 */
fun CreateOrderViewModel.buildNeighborhoodsLoadingUiModel(): Single<List<OrderUiModel>> {
    return Single.create(
        NeighborhoodsLoadingSource
    )
}

fun CreateOrderViewModel.buildNeighborhoodsErrorUiModel(): Single<List<OrderUiModel>> {
    // Single.create runs this block on every subscription, so each subscriber gets its own error
    // row; the retry button calls refreshNeighborhoods.
    return Single.create { emitter ->
        try {
            emitter.onSuccess(
                listOf(
                    ErrorUiModel(R.string.create_order_neighborhoods_error, R.string.button_retry) {
                        refreshNeighborhoods()
                    }
                )
            )
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * Idle customer stage: the delivery header and the phone row only. A null country code gives an
 * empty country title and a null phone an empty field; edits go to setCountryCode and setPhone.
 */
fun CreateOrderViewModel.buildCustomerIdleUiModel(countryCode: Int?, phone: String?): List<OrderUiModel> {
    return listOf(
        SectionHeaderUiModel(R.string.create_order_group_delivery),
        CreateOrderPhoneItemUiModel(countryCodeMenuItemToTitle(countryCode), phone.orEmpty(), { countryCode -> setCountryCode(countryCode) }, { phone -> setPhone(phone) })
    )
}

/**
 * Same header and phone row as the idle stage, plus a loading row below them, so the phone stays
 * editable while the customer loads.
 */
fun CreateOrderViewModel.buildCustomerLoadingUiModel(countryCode: Int?, phone: String?): List<OrderUiModel> {
    return listOf(
        SectionHeaderUiModel(R.string.create_order_group_delivery),
        CreateOrderPhoneItemUiModel(
            countryCodeMenuItemToTitle(countryCode),
            phone.orEmpty(),
            { countryCode ->
                setCountryCode(countryCode)
            },
            { phone ->
                setPhone(phone)
            }
        ),
        LoadingUiModel(R.string.create_order_customer_loading)
    )
}

/**
 * Same header and phone row as the idle stage, followed by an error row whose retry calls
 * refreshCustomer.
 */
fun CreateOrderViewModel.buildCustomerErrorUiModel(
    countryCode: Int?,
    phone: String?
): List<OrderUiModel> =
    listOf(
        SectionHeaderUiModel(R.string.create_order_group_delivery),
        CreateOrderPhoneItemUiModel(
            countryCodeMenuItemToTitle(countryCode),
            phone.orEmpty(),
            { countryCode ->
                setCountryCode(countryCode)
            },
            { phone ->
                setPhone(phone)
            }
        ),
        ErrorUiModel(R.string.create_order_customer_error, R.string.button_retry) {
            refreshCustomer()
        }
    )

/**
 * Builds the full form from one positional list: 0 country code, 1 phone, 2 customer details, 3
 * non-Arabic flag, 4 location mode, 5 existing location, 6 neighborhood, 7 location type, 8 title,
 * 9 details, 10 map code, 11 address, 12 brand, 13 branch, 14 number, 15 price, 16 preparation
 * time, 17 promise time, 18 payment method. buildInquiryOrder reads the same indices, so any
 * change in order must be made in both. Most reads use safe casts, so a missing value shows an
 * empty field rather than failing.
 */
fun CreateOrderViewModel.buildCustomerSuccessUiModel(
    args: List<Resource<*>>
): Single<List<OrderUiModel>> {
    return Single.create { emitter ->
        try {
            val result = mutableListOf<OrderUiModel>()

            result += SectionHeaderUiModel(R.string.create_order_group_delivery)

            // A missing or non-Int country code shows an empty title.
            val countryCode = countryCodeMenuItemToTitle(args[0].data as? Int)
            val phone = args[1].data as? String
            result += CreateOrderPhoneItemUiModel(
                countryCode,
                phone.orEmpty(),
                { countryCode ->
                    setCountryCode(countryCode)
                },
                { phone ->
                    setPhone(phone)
                }
            )

            // Unlike the other reads this is a hard cast, so a null or other value throws, and the
            // catch at the end turns it into onError instead of a form.
            val customerDetails = args[2].data as CustomerDetails
            // The when expression must be exhaustive, so these two branches cover every
            // CustomerDetails subtype.
            result += when (customerDetails) {

                is EditableCustomerNameData -> {
                    // Editable name: shows the helper text and forwards each change to setName.
                    EditableCustomerName(
                        R.string.create_order_helper_customer_name,
                        true,
                        customerDetails.name,
                        { name -> setName(name) }
                    )
                }

                is CustomerNameModel -> {
                    // Known name: built with the empty helper string, the flag false and a handler
                    // that ignores changes.
                    EditableCustomerName(
                        R.string.empty,
                        false,
                        customerDetails.name,
                        { }
                    )
                }
            }

            // An absent flag shows the checkbox unchecked.
            val nonArabicCustomer = args[3].data as? Boolean ?: false
            result += CreateOrderCheckboxItemUiModel(nonArabicCustomer) { isOn ->
                setNonArabicCustomer(isOn)
            }

            val customerLocationMode = args[4].data as? CustomerLocationMode
            // Only NEW and EXISTING add location rows; a null mode skips straight to the product
            // section.
            if (customerLocationMode == CustomerLocationMode.NEW) {

                result += SectionHeaderUiModel(R.string.create_order_group_new_customer_location)


                // Without a location type the new-location section shows its header only.
                val locationType = args[7].data as? LocationType
                if (locationType != null) {

                    // All three handlers go to every LocationTypeUiModel and only the selection
                    // flags differ; ADDRESS is the type whose picker opens the geo-coordinate
                    // dialog.
                    val onAutoLocationTypeClick = { setNewLocationType(LocationType.AUTO) }
                    val onMapCodeLocationTypeClick = { setNewLocationType(LocationType.MAP_CODE) }
                    val onGeoCoordinateLocationTypeClick = { setNewLocationType(LocationType.ADDRESS) }

                    val locationTypeUiModel = when (locationType) {
                        // Exactly one flag is true, matching the selected type.
                        LocationType.AUTO -> LocationTypeUiModel(true, false, false, onAutoLocationTypeClick, onMapCodeLocationTypeClick, onGeoCoordinateLocationTypeClick)
                        LocationType.MAP_CODE -> LocationTypeUiModel(false, true, false, onAutoLocationTypeClick, onMapCodeLocationTypeClick, onGeoCoordinateLocationTypeClick)
                        LocationType.ADDRESS -> LocationTypeUiModel(false, false, true, onAutoLocationTypeClick, onMapCodeLocationTypeClick, onGeoCoordinateLocationTypeClick)
                    }

                    result += locationTypeUiModel

                    when (locationType) {

                        LocationType.AUTO -> {
                            val neighborhood = args[6].data as? Neighborhood
                            // Shows the neighborhood name over its municipality, city and country
                            // line, or an empty label when none is chosen.
                            val neighborhoodDetails = neighborhood?.let { buildTitleWithSubtitle(it.name, buildNeighborhoodDescription(neighborhood)) } ?: ""

                            result += CreateOrderPickerItemUiModel(
                                R.string.create_order_hint_customer_location_neighborhood,
                                neighborhoodDetails
                            ) {
                                showNeighborhoodDialog()
                            }
                        }
                        LocationType.MAP_CODE -> {
                            val mapCode = args[10].data as? LocationMapCode
                            // The picker shows the map code text, or stays empty until one is
                            // chosen.
                            val mapCodeLabel = mapCode?.code ?: ""

                            result += CreateOrderPickerItemUiModel(
                                R.string.create_order_hint_customer_location_map_code,
                                mapCodeLabel
                            ) {
                                showMapCodeDialog()
                            }
                        }
                        LocationType.ADDRESS -> {
                            val geoCoordinate = args[11].data as? Address
                            // Joins the non-null city, postal code and country into the title,
                            // with the address line below it; for example city A, no postal code
                            // and country B give the title "A, B".
                            val geoCoordinateDetails = geoCoordinate?.let { buildTitleWithSubtitle(listOfNotNull(it.cityName, it.postalCode, it.countryName).joinToString(separator = ", "), it.addressLine) }
                                ?: ""

                            result += CreateOrderPickerItemUiModel(
                                R.string.create_order_hint_customer_location_geo_coordinate,
                                geoCoordinateDetails
                            ) {
                                showGeoCoordinateDialog()
                            }
                        }
                    }

                    // Title and details fall back to empty text for display; a blank title is
                    // rejected only later, in buildInquiryOrder.
                    val title = args[8].data as? String ?: ""

                    // AUTO and MAP_CODE share the auto-location title and details rows, while
                    // ADDRESS uses the address label and details rows; all of them forward edits
                    // to the same setters.
                    result += when (locationType) {
                        LocationType.AUTO -> CreateOrderAutoLocationTitleItemUiModel(title) { title ->
                            setNewLocationTitle(title)
                        }
                        LocationType.MAP_CODE -> CreateOrderAutoLocationTitleItemUiModel(title) { title ->
                            setNewLocationTitle(title)
                        }
                        LocationType.ADDRESS -> AddressLabelUiModel(title) { title ->
                            setNewLocationTitle(title)
                        }
                    }

                    val details = args[9].data as? String ?: ""

                    result += when (locationType) {
                        LocationType.AUTO -> CreateOrderAutoLocationDetailsItemUiModel(details) { details ->
                            setNewLocationDetails(details)
                        }
                        LocationType.MAP_CODE -> CreateOrderAutoLocationDetailsItemUiModel(details) { details ->
                            setNewLocationDetails(details)
                        }
                        LocationType.ADDRESS -> AddressDetailsUiModel(details) { details ->
                            setNewLocationDetails(details)
                        }
                    }

                }
            } else if (customerLocationMode == CustomerLocationMode.EXISTING) {
                // Existing mode shows one picker with the chosen location's name over its address,
                // and the picker opens the customer locations dialog.
                val customerLocation = args[5].data as? CustomerLocation
                val customerLocationDetails = customerLocation?.let { buildTitleWithSubtitle(it.name, it.address) } ?: ""

                result += CreateOrderPickerItemUiModel(
                    R.string.create_order_hint_customer_location,
                    customerLocationDetails
                ) {
                    showCustomerLocationsDialog()
                }
            }

            result += SectionHeaderUiModel(R.string.create_order_group_product)

            // Brand and branch pickers show the chosen name or empty text and each opens its own
            // dialog.
            val brand = args[12].data as? Brand
            val brandName = brand?.name ?: ""

            result += CreateOrderPickerItemUiModel(
                R.string.create_order_hint_brand,
                brandName
            ) {
                showBrandsDialog()
            }

            val branch = args[13].data as? Branch
            val branchName = branch?.name ?: ""

            result += CreateOrderPickerItemUiModel(
                R.string.create_order_hint_branch,
                branchName
            ) {
                showBranchesDialog()
            }

            result += SectionHeaderUiModel(R.string.create_order_group_info)

            // Number and price stay raw text here; the price is parsed only when the order is
            // built.
            val number = args[14].data as? String ?: ""
            val price = args[15].data as? String ?: ""

            result += ExtraInfoUiModel(number, price, { number ->
                setNumber(number)
            }) { price ->
                setPrice(price)
            }

            val preparationTime = args[16].data as? Int
            // Preparation time is always labelled in minutes, with the plural form chosen by the
            // count.
            val preparationTimeLabel = if (preparationTime != null) {
                context.resources.getQuantityString(R.plurals.create_order_time_minutes_option, preparationTime, preparationTime)
            } else {
                ""
            }

            val promiseTime = args[17].data as? Int
            // Promise times up to 90 minutes are labelled in minutes and longer ones in whole
            // hours by integer division, so 120 gives 2 hours and 150 also gives 2 hours.
            val promiseTimeLabel = if (promiseTime == null) {
                ""
            } else if (promiseTime <= 90) {
                context.resources.getQuantityString(R.plurals.create_order_time_minutes_option, promiseTime, promiseTime)
            } else {
                val quantityHours = promiseTime / 60
                context.resources.getQuantityString(R.plurals.create_order_time_hours_option, quantityHours, quantityHours)
            }

            result += TimeRangeUiModel(
                preparationTimeLabel,
                promiseTimeLabel,
                {
                    showPreparationTimeDialog()
                },
                {
                    showPromiseTimeDialog()
                }
            )

            val paymentMethod = args[18].data as? PaymentMethod
            // Without a payment method the payment row is left out; otherwise exactly one of the
            // three flags is true.
            if (paymentMethod != null) {
                result += CreateOrderPaymentMethodItemUiModel(
                    paymentMethod == PaymentMethod.CASH,
                    paymentMethod == PaymentMethod.CARD,
                    paymentMethod == PaymentMethod.PREPAID,
                    {
                        setPaymentMethod(PaymentMethod.CASH)
                    },
                    {
                        setPaymentMethod(PaymentMethod.CARD)
                    },
                    {
                        setPaymentMethod(PaymentMethod.PREPAID)
                    })
            }


            // Any exception above, such as a bad cast or an args list shorter than 19, skips this
            // line and goes to onError.
            emitter.onSuccess(result)

        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * Fallback form: a phone row with empty texts and do-nothing handlers, so edits there go nowhere,
 * plus a generic error row whose retry calls refreshCustomer.
 */
fun CreateOrderViewModel.buildLayoutErrorUiModel(): List<OrderUiModel> {
    return listOf(
        SectionHeaderUiModel(R.string.create_order_group_delivery),
        CreateOrderPhoneItemUiModel(
            "", "", IgnoreIntConsumer::ignoreValue, IgnoreTextConsumer::ignoreText
        ),
        ErrorUiModel(R.string.error_unknown_error_occured, R.string.button_retry) {
            refreshCustomer()
        }
    )
}

/**
 * Builds one dialog row for an existing customer location, formatting its charge and promise time
 * the same way as the neighborhood rows.
 */
fun CreateOrderViewModel.buildCustomerLocationUiModel(location: CustomerLocation): Single<FormItem> {
    return Single.create { emitter ->
        try {
            // The delivery charge is rounded to a whole number, so 12.6 becomes "13".
            val customerLocationDeliveryCharge = String.format("%.0f", location.deliveryCharge)
            // promiseTime is in milliseconds and truncates to whole minutes: 1,800,000 gives 30
            // and 119,999 gives 1.
            val promiseTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(location.promiseTime)
            val customerLocationPromiseTime = context.getString(R.string.create_order_dialog_neighborhood_promise_time, promiseTimeMinutes)

            emitter.onSuccess(
                CustomerLocationUiModel(
                    location.id,
                    location.name,
                    location.address,
                    customerLocationDeliveryCharge,
                    customerLocationPromiseTime
                )
            )
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * Maps each neighborhood to a dialog row with its description, rounded delivery charge and promise
 * time in minutes; one failing item fails the whole list.
 */
fun CreateOrderViewModel.buildNeighborhoodUiModels(list: List<Neighborhood>): Single<List<LocationListItem>> {
    return Single.create { emitter ->
        try {
            val result =
                list.map { neighborhood ->
                    val neighborhoodAddressDescription = buildNeighborhoodDescription(neighborhood)
                    val neighborhoodDeliveryCharge = String.format("%.0f", neighborhood.deliveryCharge)
                    val promiseTimeMinutes = TimeUnit.MILLISECONDS.toMinutes(neighborhood.promiseTime)
                    val neighborhoodPromiseTime = context.getString(R.string.create_order_dialog_neighborhood_promise_time, promiseTimeMinutes)
                    LocationListItem(
                        neighborhood.id,
                        neighborhood.name,
                        neighborhoodAddressDescription,
                        neighborhoodDeliveryCharge,
                        neighborhoodPromiseTime
                    )
                }

            emitter.onSuccess(result)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

@Throws(IOException::class)
fun CreateOrderViewModel.buildNeighborhoodDescription(neighborhood: Neighborhood): String {
    // Joins municipality, city and country with a comma and space; the same line serves as the
    // neighborhood picker's subtitle.
    return listOf(neighborhood.municipalityName, neighborhood.cityName, neighborhood.countryName).joinToString(
        ", "
    )
}

/**
 * Each option keeps its minute value for selection and gets a minutes label, with no hour
 * conversion.
 */
fun CreateOrderViewModel.buildPreparationTimeUiModels(list: List<Int>): Single<List<SummaryItem>> {
    return Single.create { emitter ->
        try {
            val result =
                list.map { minute ->
                    val preparationTimeLabel = context.resources.getQuantityString(R.plurals.create_order_time_minutes_option, minute, minute)
                    PromiseTimeUiModel(minute, preparationTimeLabel)
                }

            emitter.onSuccess(result)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

fun CreateOrderViewModel.buildPromiseTimeUiModels(list: List<Int>): Single<List<SummaryItem>> {
    return Single.create { emitter ->
        try {
            val result =
                list.map { minute ->
                    val promiseTimeLabel = if (minute <= 90) {
                        context.resources.getQuantityString(R.plurals.create_order_time_minutes_option, minute, minute)
                    } else {
                        val quantityHours = minute / 60
                        context.resources.getQuantityString(R.plurals.create_order_time_hours_option, quantityHours, quantityHours)
                    }

                    PromiseTimeUiModel(minute, promiseTimeLabel)
                }

            emitter.onSuccess(result)
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

fun CreateOrderViewModel.buildBrandUiModels(brands: List<Brand>): List<BrandUiModel> {
    return brands.map { brand ->
        BrandUiModel(
            brand.id,
            brand.name
        )
    }
}

/**
 * Branches reuse BrandUiModel, so brand and branch lists share one item type.
 */
fun CreateOrderViewModel.buildBranchUiModels(branches: List<Branch>): List<BrandUiModel> {
    return branches.map { branch ->
        BrandUiModel(
            branch.id,
            branch.name
        )
    }
}

fun CreateOrderViewModel.buildInquiryConfirmationErrorMessage(error: Throwable?): String {
    // Both location exceptions share one message; any error not matched here, including null, gets
    // the generic unknown-error text.
    return when (error) {
        is BadCustomerNameException -> context.getString(R.string.create_order_error_bad_customer_name)
        is BadCustomerLocationException -> context.getString(R.string.create_order_error_bad_customer_location)
        is BadCustomerLocationExistingSelectionException -> context.getString(R.string.create_order_error_bad_customer_location)
        is BadCustomerLocationTitleException -> context.getString(R.string.create_order_error_bad_customer_location_title)
        is BadCustomerLocationMapCodeException -> context.getString(R.string.create_order_error_bad_customer_location_map_code)
        is BadOrderNumberException -> context.getString(R.string.create_order_error_bad_order_number)
        is BadPriceAmountException -> context.getString(R.string.create_order_error_bad_order_price)

        else -> context.getString(R.string.error_unknown_error_occured)
    }
}

/**
 * Puts the subtitle on a second line and styles the two parts: the title at 16dp in the primary
 * text colour, and the newline plus subtitle at 14dp in the secondary colour. For title "Home" and
 * subtitle "Street 1" the title spans cover 0 to 4 and the subtitle spans cover 4 to 13.
 */
private fun CreateOrderViewModel.buildTitleWithSubtitle(title: String, subTitle: String?): CharSequence {
    val subTitlePadding = subTitle?.let { "\n$it" } ?: ""
    val combinedTitle = "$title$subTitlePadding"
    val result = SpannableString(combinedTitle)
    result.setSpan(AbsoluteSizeSpan(16, true), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.primaryTextDefaultMaterialLight)), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    result.setSpan(AbsoluteSizeSpan(14, true), title.length, title.length + subTitlePadding.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.secondaryTextDefaultMaterialLight)), title.length, title.length + subTitlePadding.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return result
}


/**
 * Validates the same 19-slot args list that buildCustomerSuccessUiModel displays and emits an
 * InquiryOrder. It fails with the exception for the first bad field, in this order: country code,
 * phone, name, non-Arabic flag, location, brand, branch, number, price, times and payment method.
 * Those exception types are what buildInquiryConfirmationErrorMessage turns into messages.
 */
fun CreateOrderViewModel.buildInquiryOrder(args: List<Resource<*>>): Single<InquiryOrder> {

    return Single.create { emitter ->
        try {

            val countryCode = args[0].data as? Int ?: throw BadCustomerCountryCodeException
            val phone = args[1].data as? String ?: throw BadCustomerPhoneException()

            // A leading "05" is replaced by "5" for KSA and UAE, as in the customer lookup. For
            // example, "0505" becomes "505". An unknown country code gives an empty phone rather
            // than an error.
            val customerPhone = when (countryCode) {
                R.id.ksa -> context.getString(R.string.country_code_ksa) + phone.replaceFirst(Regex("^05"), "5")
                // Kuwait numbers are appended unchanged.
                R.id.kw -> context.getString(R.string.country_code_kw) + phone
                R.id.uae -> context.getString(R.string.country_code_uae) + phone.replaceFirst(Regex("^05"), "5")
                else -> ""
            }

            val customerDetails = args[2].data as? CustomerDetails ?: throw BadCustomerNameException()

            // A name that is present but blank, such as spaces only, is rejected like a missing
            // one.
            if (customerDetails.name.isBlank()) {
                throw BadCustomerNameException()
            }

            val customerName = customerDetails.name

            // Here the flag must be present, although the form shows an absent one as unchecked.
            val nonArabicCustomer = args[3].data as? Boolean ?: throw BadOrderInquiryDataException()

            val locationMode = args[4].data as? CustomerLocationMode ?: throw BadCustomerLocationException()
            val location = when (locationMode) {
                // An existing location is sent by reference together with its delivery charge.
                CustomerLocationMode.EXISTING -> {
                    val location = (args[5].data as? CustomerLocation) ?: throw BadCustomerLocationExistingSelectionException()
                    ExistingLocationRef(location.id, location.deliveryCharge)
                }
                CustomerLocationMode.NEW -> {
                    val title = args[8].data as? String
                    // The title is checked before the location type, so a new location with
                    // neither reports the title error.
                    if (title.isNullOrBlank()) throw BadCustomerLocationTitleException()

                    // Notes may be null and are not required.
                    val notes = args[9].data as? String

                    val locationType = args[7].data as? LocationType ?: throw BadCustomerLocationException()

                    when (locationType) {
                        LocationType.AUTO -> {
                            val neighborhood = args[6].data as? Neighborhood

                            // AUTO without a chosen neighborhood is not an error; it falls back to
                            // a location built from title and notes only.
                            if (neighborhood != null) {
                                InquiryNewAutoLocationWithNeighborhood(title, neighborhood.lat, neighborhood.lng, notes)
                            } else {
                                AddressOnlyLocation(title, notes)
                            }
                        }
                        LocationType.MAP_CODE -> {
                            val mapCode = args[10].data as? LocationMapCode ?: throw BadCustomerLocationMapCodeException()
                            // The map code location is built without the notes.
                            InquiryNewMapCodeLocation(title, mapCode.lat, mapCode.lng)
                        }
                        LocationType.ADDRESS -> {
                            val geoCoordinate = args[11].data as? Address ?: throw BadCustomerLocationGeoCoordinateException()
                            InquiryNewGeoCoordinateLocation(title, geoCoordinate.addressLine, geoCoordinate.lat, geoCoordinate.lng, notes)
                        }
                    }
                }
            }

            // Brand and branch are sent by id only.
            val brand = args[12].data as? Brand ?: throw BadOrderInquiryDataException()

            val branch = args[13].data as? Branch ?: throw BadOrderInquiryDataException()

            val number = args[14].data as? String

            // The number must be non-blank; its text is passed on as it is.
            if (number.isNullOrBlank()) {
                throw BadOrderNumberException()
            }

            val amount = args[15].data as? String

            // A null price makes !! throw inside this try, so it is reported as
            // BadPriceAmountException just like unparsable text such as "12a"; "12.5" parses to
            // 12.5.
            val parsedAmount = try {
                amount!!.toDouble()
            } catch (e: Exception) {
                throw BadPriceAmountException()
            }


            val preparationTime = args[16].data as? Int ?: throw BadOrderInquiryDataException()
            // Both times must be set, and they are passed on as the chosen option values.
            val promiseTime = args[17].data as? Int ?: throw BadOrderInquiryDataException()

            val paymentMethod = args[18].data as? PaymentMethod ?: throw BadOrderInquiryDataException()

            emitter.onSuccess(
                InquiryOrder(
                    customerPhone,
                    customerName,
                    nonArabicCustomer,
                    location,
                    brand.id,
                    branch.id,
                    number,
                    parsedAmount,
                    when (paymentMethod) {
                        PaymentMethod.CASH -> PaymentType.CASH
                        PaymentMethod.CARD -> PaymentType.CARD
                        PaymentMethod.PREPAID -> PaymentType.PREPAID
                    },
                    preparationTime,
                    promiseTime

                )
            )

        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}

/**
 * Returns the menu title for a country menu id; null or an unknown id gives an empty title, which
 * the phone rows then show.
 */
fun CreateOrderViewModel.countryCodeMenuItemToTitle(countryCode: Int?): String {
    return when (countryCode) {
        R.id.ksa -> context.getString(R.string.menu_ksa)
        R.id.kw -> context.getString(R.string.menu_kw)
        R.id.uae -> context.getString(R.string.menu_uae)
        else -> ""
    }
}
