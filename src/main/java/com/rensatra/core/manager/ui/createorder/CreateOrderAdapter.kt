/*
 * Shows an order-entry form as a RecyclerView list, with one view holder type for each kind of
 * form model and each holder writing the user's input back into the model it shows.
 * getItemViewType turns each item into the hash code of its model class, createItemViewHolder
 * turns that code back into a holder, onBindViewHolder calls bind with the current item, and
 * onViewRecycled calls recycle. Text fields and the country-code menu report through Rx
 * subscriptions kept in a CompositeDisposable per holder; these are cleared on every rebind and on
 * recycle. Buttons, radio buttons, pickers and the checkbox get fresh listeners that capture the
 * model on each bind.
 */
package com.rensatra.core.manager.ui.createorder

import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.core.manager.R
import com.rensatra.core.manager.ui.extensions.textChanges
import com.rensatra.core.manager.ui.util.ViewInflater
import com.rensatra.core.manager.ui.createorder.exception.CreateOrderInvalidViewTypeException
import com.rensatra.core.manager.ui.createorder.item.CreateOrderCheckboxItemUiModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPhoneItemUiModel
import com.rensatra.core.manager.ui.createorder.item.DetailsUiModel
import com.rensatra.core.manager.ui.createorder.item.EditableCustomerName
import com.rensatra.core.manager.ui.createorder.item.ErrorUiModel
import com.rensatra.core.manager.ui.createorder.item.ExtraInfoUiModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPickerItemUiModel
import com.rensatra.core.manager.ui.createorder.item.LoadingUiModel
import com.rensatra.core.manager.ui.createorder.item.LocationTypeUiModel
import com.rensatra.core.manager.ui.createorder.item.OrderUiModel
import com.rensatra.core.manager.ui.createorder.item.CreateOrderPaymentMethodItemUiModel
import com.rensatra.core.manager.ui.createorder.item.SectionHeaderUiModel
import com.rensatra.core.manager.ui.createorder.item.TimeRangeUiModel
import com.rensatra.core.manager.ui.createorder.item.TitleInputUiModel
import com.rensatra.core.manager.ui.createorder.menu.itemClicks
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class CreateOrderAdapter :
    ListAdapter<OrderUiModel, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<OrderUiModel>() {
            // Title and details inputs count as the same item whatever their content;
            // all other items are matched by their model class.
            override fun areItemsTheSame(oldItem: OrderUiModel, newItem: OrderUiModel): Boolean {
                // The is checks also accept subclasses of the two input models, while the
                // javaClass comparison needs the exact same runtime class; two different title
                // inputs still count as one item, so the row is kept in place and only rebound.
                return if (oldItem is TitleInputUiModel && newItem is TitleInputUiModel || oldItem is DetailsUiModel && newItem is DetailsUiModel)
                    true
                else
                    oldItem.javaClass == newItem.javaClass
            }

            override fun areContentsTheSame(oldItem: OrderUiModel, newItem: OrderUiModel): Boolean {
                // The result depends entirely on the models' equals; with identity equality every
                // newly built model counts as changed and its row is rebound.
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is unchecked; it holds because every holder comes from createItemViewHolder,
        // which only returns BaseViewHolder subclasses.
        bindViewHolder(holder as BaseViewHolder<in OrderUiModel>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clearing the holder's subscriptions here stops a recycled row from sending edits to the
        // model it showed last.
        unbindViewHolder(holder as BaseViewHolder<in OrderUiModel>)
    }

    // The view type is the hash code of the model class, see getItemViewType.
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<OrderUiModel> {
        // The codes here must match the ones getItemViewType returns; for example, a
        // LocationTypeUiModel item yields LocationTypeUiModel::class.java.hashCode() and lands on
        // the LocationTypeViewHolder branch. A model class with no branch makes this throw.
        return when (viewType) {
            LoadingUiModel::class.java.hashCode() -> LoadingViewHolder(parent)
            ErrorUiModel::class.java.hashCode() -> ErrorViewHolder(parent)
            SectionHeaderUiModel::class.java.hashCode() -> HeaderViewHolder(parent)
            CreateOrderPhoneItemUiModel::class.java.hashCode() -> PhoneInputViewHolder(parent)
            EditableCustomerName::class.java.hashCode() -> NameInputViewHolder(parent)
            CreateOrderPickerItemUiModel::class.java.hashCode() -> PickerViewHolder(parent)
            LocationTypeUiModel::class.java.hashCode() -> LocationTypeViewHolder(parent)
            TitleInputUiModel::class.java.hashCode() -> LocationTitleViewHolder(parent)
            DetailsUiModel::class.java.hashCode() -> LocationDetailsViewHolder(parent)
            ExtraInfoUiModel::class.java.hashCode() -> InfoInputViewHolder(parent)
            CreateOrderPaymentMethodItemUiModel::class.java.hashCode() -> PaymentMethodViewHolder(parent)
            TimeRangeUiModel::class.java.hashCode() -> EstimationViewHolder(parent)
            CreateOrderCheckboxItemUiModel::class.java.hashCode() -> CheckboxViewHolder(parent)
            else -> throw CreateOrderInvalidViewTypeException
        } as BaseViewHolder<OrderUiModel>
    }

    fun bindViewHolder(holder: BaseViewHolder<in OrderUiModel>, position: Int) {
        // getItem reads the list most recently submitted to the ListAdapter, so the holder always
        // binds the model at its current position.
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        // Instances of the title and details models map to their declared class's code, so
        // subclasses still reach their branch in createItemViewHolder; every other model uses its
        // exact runtime class, which must be one of the classes listed there.
        return when {
            getItem(position) is TitleInputUiModel -> TitleInputUiModel::class.java.hashCode()
            getItem(position) is DetailsUiModel -> DetailsUiModel::class.java.hashCode()
            else -> getItem(position).javaClass.hashCode()
        }
    }

    fun unbindViewHolder(holder: BaseViewHolder<in OrderUiModel>) {
        // Delegates to the holder, whose default recycle does nothing; only holders with
        // subscriptions override it.
        holder.recycle()
    }

    class LoadingViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<LoadingUiModel>(R.layout.item_create_order_loading, parent) {

        private val textView = itemView.findViewById<TextView>(R.id.textView)

        override fun bind(uiModel: LoadingUiModel) {
            // Drops focus from whichever child of the list holds it, such as an input field, each
            // time a loading row is bound.
            parent.clearFocus()
            textView.setText(uiModel.message)
        }
    }

    class ErrorViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<ErrorUiModel>(R.layout.item_create_order_error, parent) {

        private val messageView = itemView.findViewById<TextView>(R.id.textView)
        private val retryButton = itemView.findViewById<Button>(R.id.button)

        override fun bind(uiModel: ErrorUiModel) {
            messageView.setText(uiModel.message)
            retryButton.setText(uiModel.buttonText)
            // A new listener is built on every bind so that the retry click goes to the model this
            // row shows now, not to one it showed before recycling.
            retryButton.setOnClickListener(ErrorRetryClickListener(uiModel))
        }
    }

    class HeaderViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<SectionHeaderUiModel>(R.layout.item_create_order_header, parent) {

        private val titleView = itemView.findViewById<TextView>(R.id.textView)

        override fun bind(uiModel: SectionHeaderUiModel) {
            titleView.setText(uiModel.title)
        }
    }

    class PhoneInputViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<CreateOrderPhoneItemUiModel>(R.layout.item_create_order_phone_input, parent) {

        private val countryCodeLayout: TextInputLayout =
            itemView.findViewById(R.id.countryCodeTextInputLayout)
        private val countryCodeEdit: TextInputEditText = itemView.findViewById(R.id.countryCodeEditText)
        private val phoneEdit: TextInputEditText = itemView.findViewById(R.id.phoneEditText)
        /**
         * Created once per holder and anchored to the country-code layout; its menu is inflated
         * once in init, so later binds reuse the same menu items.
         */
        private val countryCodeMenu = PopupMenu(parent.context, countryCodeLayout)
        private val disposables = CompositeDisposable()

        init {
            countryCodeMenu.menuInflater.inflate(R.menu.menu_country_codes, countryCodeMenu.menu)
        }

        override fun bind(uiModel: CreateOrderPhoneItemUiModel) {
            countryCodeEdit.setText(uiModel.countryCodeText)
            // Tapping the country-code field opens the popup instead of editing text directly; the
            // choice comes back through itemClicks below.
            countryCodeEdit.setOnClickListener {
                countryCodeMenu.show()
            }
            // The field is emptied and then appended to instead of set in one call; the old
            // subscriptions are still live during these two calls because they are only cleared
            // afterwards.
            phoneEdit.setText("")
            phoneEdit.append(uiModel.phoneText)
            // clear, not dispose, is used so the same CompositeDisposable can take new
            // subscriptions; after dispose, anything added would be disposed at once.
            disposables.clear()
            disposables.add(
                phoneEdit.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PhoneTextConsumer(uiModel))
            )
            // Menu clicks arrive as Int values and are passed to the model unchanged; the model
            // decides what each one means.
            disposables.add(
                countryCodeMenu.itemClicks()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CountryCodeConsumer(uiModel))
            )
        }

        override fun recycle() {
            // Both the text and the menu subscriptions are in the one composite, so a single clear
            // ends both.
            disposables.clear()
        }

        /**
         * Each bind makes a new consumer that holds the model bound at that time, which is how
         * edits reach the right model after recycling.
         */
        private class PhoneTextConsumer(private val item: CreateOrderPhoneItemUiModel) :
            Consumer<String> {
            override fun accept(t: String) {
                item.textChangedListener(t)
            }
        }

        private class CountryCodeConsumer(private val item: CreateOrderPhoneItemUiModel) :
            Consumer<Int> {
            override fun accept(t: Int) {
                item.countryCodeMenuItemClickListener(t)
            }
        }
    }

    class NameInputViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<EditableCustomerName>(R.layout.item_create_order_name_input, parent) {

        private val textInputLayout = itemView.findViewById<TextInputLayout>(R.id.textInputLayout)
        private val editText = itemView.findViewById<TextInputEditText>(R.id.editText)
        private val disposables = CompositeDisposable()

        override fun bind(uiModel: EditableCustomerName) {
            // The helper text is stored in the model as a resource id and resolved through the
            // parent's context on every bind.
            textInputLayout.setHelperText(parent.context.getString(uiModel.helperTextRes))
            // Disabling the field stops user edits; the name is still filled in and the
            // subscription is still set up.
            editText.isEnabled = uiModel.isEnabled
            editText.setText("")
            editText.append(uiModel.name)
            // Drops the subscription from the previous bind before attaching one for this model,
            // so only one model gets name edits.
            disposables.clear()
            disposables.add(editText.textChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NameTextConsumer(uiModel))
            )
        }

        override fun recycle() {
            disposables.clear()
        }

        private class NameTextConsumer(private val item: EditableCustomerName) : Consumer<String> {
            override fun accept(t: String) {
                item.onNameChanged(t)
            }
        }
    }

    class LocationTypeViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<LocationTypeUiModel>(R.layout.item_create_order_location_type, parent) {

        private val smsRadioButton = itemView.findViewById<RadioButton>(R.id.smsRadioButton)
        private val geoRadioButton =
            itemView.findViewById<RadioButton>(R.id.geoCoordinateRadioButton)

        override fun bind(uiModel: LocationTypeUiModel) {
            // The two check states come from two separate model flags and are set one after the
            // other; the holder itself does not make them exclusive.
            smsRadioButton.isChecked = uiModel.isSmsSelected
            geoRadioButton.isChecked = uiModel.isGeoCoordinateSelected
            // Listeners are rebuilt on every bind, capturing the current model, so clicks on a
            // recycled row go to the model it shows now.
            smsRadioButton.setOnClickListener(SmsRadioClickListener(uiModel))
            geoRadioButton.setOnClickListener(GeoRadioClickListener(uiModel))
        }
    }

    class LocationTitleViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<TitleInputUiModel>(R.layout.item_create_order_location_title_input, parent) {

        private val editText: TextInputEditText = itemView.findViewById(R.id.editText)
        private val disposables = CompositeDisposable()

        override fun bind(uiModel: TitleInputUiModel) {
            editText.setText("")
            editText.append(uiModel.text)
            // Same order as the other text holders: the old subscription is dropped, then one for
            // the current model is added.
            disposables.clear()
            disposables.add(
                editText.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LocationTitleTextConsumer(uiModel))
            )
        }

        override fun recycle() {
            disposables.clear()
        }

        private class LocationTitleTextConsumer(private val item: TitleInputUiModel) : Consumer<String> {
            override fun accept(t: String) {
                item.onTextChanged(t)
            }
        }
    }

    class LocationDetailsViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<DetailsUiModel>(R.layout.item_create_order_location_details_input, parent) {

        private val editText: TextInputEditText = itemView.findViewById(R.id.editText)
        private val disposables = CompositeDisposable()

        override fun bind(uiModel: DetailsUiModel) {
            // The details holder follows the same pattern as the title holder, but its type is
            // kept apart by getItemViewType and diffCallback.
            editText.setText("")
            editText.append(uiModel.text)
            disposables.clear()
            disposables.add(
                editText.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LocationDetailsTextConsumer(uiModel))
            )
        }

        override fun recycle() {
            disposables.clear()
        }

        private class LocationDetailsTextConsumer(private val item: DetailsUiModel) : Consumer<String> {
            override fun accept(t: String) {
                item.onTextChanged(t)
            }
        }
    }

    class PickerViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<CreateOrderPickerItemUiModel>(R.layout.item_create_order_picker, parent) {
        private val textInputLayout: TextInputLayout = itemView.findViewById(R.id.textInputLayout)
        private val editText = itemView.findViewById<TextInputEditText>(R.id.editText)

        override fun bind(uiModel: CreateOrderPickerItemUiModel) {
            // The hint comes from a resource id in the model; the text is set as it stands, and a
            // tap on the field goes to the click listener, not to text entry.
            textInputLayout.setHint(parent.context.getString(uiModel.hintResId))
            editText.setText(uiModel.text)
            editText.setOnClickListener(PickerClickListener(uiModel))
        }
    }

    class InfoInputViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<ExtraInfoUiModel>(R.layout.item_create_order_info_input, parent) {

        private val numberEdit: TextInputEditText = itemView.findViewById(R.id.numberEditText)
        private val priceEdit: TextInputEditText = itemView.findViewById(R.id.totalEditText)
        private val disposables = CompositeDisposable()

        /**
         * Both fields are filled before the composite is cleared, then two subscriptions are
         * added, one for each field; clear in recycle removes both together.
         */
        override fun bind(uiModel: ExtraInfoUiModel) {
            numberEdit.setText("")
            numberEdit.append(uiModel.number)
            priceEdit.setText("")
            priceEdit.append(uiModel.total)
            disposables.clear()
            disposables.add(
                numberEdit.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NumberTextConsumer(uiModel))
            )
            disposables.add(
                priceEdit.textChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PriceTextConsumer(uiModel))
            )
        }

        override fun recycle() {
            disposables.clear()
        }

        private class NumberTextConsumer(private val item: ExtraInfoUiModel) : Consumer<String> {
            override fun accept(t: String) {
                item.onNumberChanged(t)
            }
        }

        private class PriceTextConsumer(private val item: ExtraInfoUiModel) : Consumer<String> {
            override fun accept(t: String) {
                item.onTotalChanged(t)
            }
        }

    }

    class PaymentMethodViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<CreateOrderPaymentMethodItemUiModel>(R.layout.item_create_order_payment_method, parent) {

        private val cashRadioButton = itemView.findViewById<RadioButton>(R.id.cashRadioButton)
        private val cardRadioButton = itemView.findViewById<RadioButton>(R.id.cardRadioButton)
        private val prepaidRadioButton = itemView.findViewById<RadioButton>(R.id.prepaidRadioButton)

        override fun bind(uiModel: CreateOrderPaymentMethodItemUiModel) {
            // Each of the three radio buttons takes its own model flag, so the shown state is
            // exactly what the model says, even when more than one flag is true.
            cashRadioButton.isChecked = uiModel.cashRadioButtonChecked
            cardRadioButton.isChecked = uiModel.cardRadioButtonChecked
            prepaidRadioButton.isChecked = uiModel.prepaidRadioButtonChecked
            // One listener per button, each built around the current model, so a recycled row
            // reports to the model it last bound.
            cashRadioButton.setOnClickListener(CashClickListener(uiModel))
            cardRadioButton.setOnClickListener(CardClickListener(uiModel))
            prepaidRadioButton.setOnClickListener(PrepaidClickListener(uiModel))
        }
    }

    class EstimationViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<TimeRangeUiModel>(R.layout.item_create_order_estimation, parent) {

        private val preparationEdit = itemView.findViewById<TextInputEditText>(R.id.preparationEditText)
        private val promiseEdit = itemView.findViewById<TextInputEditText>(R.id.promiseEditText)

        override fun bind(uiModel: TimeRangeUiModel) {
            // Both time fields are display-only here: their text comes from the model, and taps go
            // to listeners that hold the model.
            preparationEdit.setText(uiModel.preparationTime)
            promiseEdit.setText(uiModel.promiseTime)
            preparationEdit.setOnClickListener(PreparationClickListener(uiModel))
            promiseEdit.setOnClickListener(PromiseClickListener(uiModel))
        }
    }

    class CheckboxViewHolder(private val parent: ViewGroup) :
        BaseViewHolder<CreateOrderCheckboxItemUiModel>(R.layout.item_create_order_checkbox, parent) {

        private val checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)

        override fun bind(uiModel: CreateOrderCheckboxItemUiModel) {
            // The old listener is removed and the new one attached after the check state is set,
            // so setting it sends no change to the old model or the new one.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = uiModel.checked
            checkBox.setOnCheckedChangeListener(CheckedChangeListener(uiModel))
        }
    }

    /**
     * Each subclass inflates its layout into the parent through ViewInflater when it is built;
     * bind is called on every bind and recycle when the row leaves the screen, which does nothing
     * unless a subclass overrides it.
     */
    abstract class BaseViewHolder<T : OrderUiModel>(
        layoutId: Int,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutId)) {
        abstract fun bind(uiModel: T)
        open fun recycle() {}
    }
}
