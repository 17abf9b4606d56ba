/*
 * Describes a phone input row as country code text and phone text, plus callbacks for picking a
 * country code menu item and for text edits. Equality and hashing use only the two texts.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing phone data. */
class CreateOrderPhoneItemUiModel(
    val countryCodeText: String,
    val phoneText: String
) : OrderUiModel() {

  /**
   * Both listeners default to no-ops until the four-argument constructor replaces them.
   */
  var countryCodeMenuItemClickListener: ((Int) -> Unit) = {}
    private set
  var textChangedListener: ((String) -> Unit) = {}
    private set

  constructor(
      countryCodeText: String,
      phoneText: String,
      countryCodeMenuItemClickListener: ((Int) -> Unit),
      textChangedListener: ((String) -> Unit)
  ) : this(countryCodeText, phoneText) {
    this.countryCodeMenuItemClickListener = countryCodeMenuItemClickListener
    this.textChangedListener = textChangedListener
  }

  /**
   * The listeners are left out, so models that show the same texts compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderPhoneItemUiModel) return false
    if (countryCodeText != other.countryCodeText) return false
    if (phoneText != other.phoneText) return false
    return true
  }

  /**
   * Combines the two text hashes in order with a factor of 31, so swapping the country code and
   * phone texts usually changes the result.
   */
  override fun hashCode(): Int {
    var result = countryCodeText.hashCode()
    result = 31 * result + phoneText.hashCode()
    return result
  }

  override fun toString() =
    "CreateOrderPhoneItemUiModel(" +
        "countryCodeText=$countryCodeText, " +
        "phoneText=$phoneText" +
        ")"

}
