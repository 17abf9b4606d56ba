package com.rensatra.core.manager.ui.createorder.item

/** UI model containing details of a geo-coordinate location; equality uses only the text. */
data class AddressDetailsUiModel(override val text: String) : DetailsUiModel(text) {

  /**
   * A copy keeps only the text, and its listener falls back to the no-op.
   */
  constructor(
      text: String,
      textChangedListener: (String) -> Unit
  ) : this(text) {
    setTextChangedListener(textChangedListener)
  }
}
