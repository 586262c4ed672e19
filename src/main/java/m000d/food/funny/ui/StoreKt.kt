/*
 * Product id of the subscription that Store queries, buys and acknowledges.
 */
@file:JvmName("StoreKt")

package m000d.food.funny.ui

const val cheeseId = "amazing_mod"
