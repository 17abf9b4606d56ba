package com.rensatra.core.manager.ui.createorder.item

/** Base of every row model of the create-order list. */
abstract class OrderUiModel
