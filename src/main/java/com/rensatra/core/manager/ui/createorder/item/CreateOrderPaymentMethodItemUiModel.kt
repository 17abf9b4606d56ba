/*
 * Describes a payment method row as three radio button checked flags, each with its own click
 * callback. Equality and hashing use only the flags, so two models showing the same selection
 * compare equal whatever callbacks they hold. The three flags are stored as given, and nothing
 * here stops more than one from being true.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing payment method data. */
class CreateOrderPaymentMethodItemUiModel(
    val cashRadioButtonChecked: Boolean,
    val cardRadioButtonChecked: Boolean,
    val prepaidRadioButtonChecked: Boolean
) : OrderUiModel() {

  /**
   * Each listener defaults to a no-op, so the three-argument constructor gives a row whose clicks
   * do nothing.
   */
  var cashRadioButtonClickListener: () -> Unit = {}
    private set
  var cardRadioButtonClickListener: () -> Unit = {}
    private set
  var prepaidRadioButtonClickListener: () -> Unit = {}
    private set

  constructor(
      cashRadioButtonChecked: Boolean,
      cardRadioButtonChecked: Boolean,
      prepaidRadioButtonChecked: Boolean,
      cashRadioButtonClickListener: () -> Unit,
      cardRadioButtonClickListener: () -> Unit,
      prepaidRadioButtonClickListener: () -> Unit
  ) : this(cashRadioButtonChecked, cardRadioButtonChecked, prepaidRadioButtonChecked) {
    this.cashRadioButtonClickListener = cashRadioButtonClickListener
    this.cardRadioButtonClickListener = cardRadioButtonClickListener
    this.prepaidRadioButtonClickListener = prepaidRadioButtonClickListener
  }

  /**
   * The click listeners are left out, so swapping a callback alone does not make two models
   * unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderPaymentMethodItemUiModel) return false
    if (cashRadioButtonChecked != other.cashRadioButtonChecked) return false
    if (cardRadioButtonChecked != other.cardRadioButtonChecked) return false
    if (prepaidRadioButtonChecked != other.prepaidRadioButtonChecked) return false
    return true
  }

  /**
   * Folds the three flags in order as 1 or 0 with a factor of 31; for cash true, card false and
   * prepaid true this gives 1, then 31 * 1 + 0 = 31, then 31 * 31 + 1 = 962.
   */
  override fun hashCode(): Int {
    var result = if (cashRadioButtonChecked) 1 else 0
    result = 31 * result + (if (cardRadioButtonChecked) 1 else 0)
    result = 31 * result + (if (prepaidRadioButtonChecked) 1 else 0)
    return result
  }

  override fun toString() =
    "CreateOrderPaymentMethodItemUiModel(" +
        "cashRadioButtonChecked=$cashRadioButtonChecked, " +
        "cardRadioButtonChecked=$cardRadioButtonChecked, " +
        "prepaidRadioButtonChecked=$prepaidRadioButtonChecked" +
        ")"

}
