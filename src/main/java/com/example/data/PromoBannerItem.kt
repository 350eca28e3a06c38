/*
 * Immutable promo banner settings; every field has a default, so one can be built with no
 * arguments.
 */
package com.example.data

/**
 * Unlike the popup offer, a banner defaults to enabled with actionType "NONE".
 */
data class PromoBannerItem(
    val title: String = "",
    val subtitle: String = "",
    val imageUrl: String = "",
    val actionType: String = "NONE",
    val actionTarget: String = "",
    val buttonText: String = "Go >",
    val isEnabled: Boolean = true
)
