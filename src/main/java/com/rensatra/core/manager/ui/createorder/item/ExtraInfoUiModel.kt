package com.rensatra.core.manager.ui.createorder.item

/** UI model containing the order number and total; the listeners are left out of equality. */
data class ExtraInfoUiModel(val number: String, val total: String) : OrderUiModel() {

  /**
   * Both listeners live in the body, so equality ignores them and copy() resets each one to a
   * no-op.
   */
  var onNumberChanged: (String) -> Unit = {}
    private set
  var onTotalChanged: (String) -> Unit = {}
    private set

  constructor(
      number: String,
      total: String,
      onNumberChanged: (String) -> Unit,
      onTotalChanged: (String) -> Unit
  ) : this(number, total) {
    this.onNumberChanged = onNumberChanged
    this.onTotalChanged = onTotalChanged
  }
}
