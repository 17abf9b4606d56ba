/*
 * Carries the location title text for a create-order list row, with equality based on text alone
 * so rows with the same text compare equal.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing title of location data. */
class CreateOrderAutoLocationTitleItemUiModel(override val text: String) : TitleInputUiModel(text) {

  constructor(
      text: String,
      textChangedListener: ((String) -> Unit)
  ) : this(text) {
    // The listener is stored through the base class setter and is not used by equals or hashCode.
    setTextChangedListener(textChangedListener)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderAutoLocationTitleItemUiModel) return false
    if (text != other.text) return false
    return true
  }

  override fun hashCode(): Int = text.hashCode()

  override fun toString() =
    "CreateOrderAutoLocationTitleItemUiModel(text=$text)"

}
