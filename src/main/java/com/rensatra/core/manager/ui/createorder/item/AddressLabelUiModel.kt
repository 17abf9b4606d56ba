package com.rensatra.core.manager.ui.createorder.item

/** UI model containing the label of a geo-coordinate location; equality uses only the text. */
data class AddressLabelUiModel(override val text: String) : TitleInputUiModel(text) {

  /**
   * Copying keeps the text but resets the listener to the no-op default.
   */
  constructor(
      text: String,
      textChangedListener: (String) -> Unit
  ) : this(text) {
    setTextChangedListener(textChangedListener)
  }
}
