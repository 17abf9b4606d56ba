/*
 * Holds a checkbox state and a change callback for a create-order row, with equality based only on
 * the checked flag.
 */
package com.rensatra.core.manager.ui.createorder.item

/** UI model containing checkbox data. */
class CreateOrderCheckboxItemUiModel(
    val checked: Boolean
) : OrderUiModel() {

  /**
   * Defaults to a no-op, so a model built with the one-argument constructor ignores changes.
   */
  var checkedChangeListener: (Boolean) -> Unit = {}
    private set

  constructor(
      checked: Boolean,
      checkedChangeListener: (Boolean) -> Unit
  ) : this(checked) {
    this.checkedChangeListener = checkedChangeListener
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CreateOrderCheckboxItemUiModel) return false
    if (checked != other.checked) return false
    return true
  }

  /**
   * Maps checked to 1 and unchecked to 0, which agrees with equals since it compares only checked.
   */
  override fun hashCode(): Int = if (checked) 1 else 0

  override fun toString() =
    "CreateOrderCheckboxItemUiModel(checked=$checked)"

}
