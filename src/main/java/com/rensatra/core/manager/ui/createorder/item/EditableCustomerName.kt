package com.rensatra.core.manager.ui.createorder.item

/** UI model containing the customer name field; the listener is left out of equality. */
data class EditableCustomerName(
    val helperTextRes: Int,
    val isEnabled: Boolean,
    val name: String
) : OrderUiModel() {

  /**
   * Declared in the body, so equals, hashCode and copy ignore it, and a copy gets the no-op.
   */
  var onNameChanged: (String) -> Unit = {}
    private set

  constructor(
      helperTextRes: Int,
      isEnabled: Boolean,
      name: String,
      onNameChanged: (String) -> Unit
  ) : this(helperTextRes, isEnabled, name) {
    this.onNameChanged = onNameChanged
  }
}
