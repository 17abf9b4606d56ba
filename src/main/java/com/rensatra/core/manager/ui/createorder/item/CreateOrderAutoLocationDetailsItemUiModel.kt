/*
 * Carries auto location details text for a create-order list row, with equality based on text
 * alone so rows with the same text compare equal.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing auto location details text. */
class CreateOrderAutoLocationDetailsItemUiModel(override val text: String) : DetailsUiModel(text) {

  constructor(
      text: String,
      textChangedListener: ((String) -> Unit)
  ) : this(text) {
    // The listener is stored through the base class setter and is not used by equals or hashCode.
    setTextChangedListener(textChangedListener)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderAutoLocationDetailsItemUiModel) return false
    if (text != other.text) return false
    return true
  }

  override fun hashCode(): Int = text.hashCode()

  override fun toString() =
    "CreateOrderAutoLocationDetailsItemUiModel(text=$text)"

}
