/*
 * Immutable configuration for a popup offer in which every field has a default, so a no-argument
 * constructor call yields a complete config.
 */
package com.example.data

/**
 * By default the offer is disabled, and both start and end timestamps are zero. Since all
 * properties are val, changes come through copy(), which returns a new instance.
 */
data class PopupOfferConfig(
    val id: String = "popup_vip_special_offer",
    val title: String = "VIP Special Offer",
    val subtitle: String = "Join Now & Save",
    val badgeText: String = "-14%",
    val imageUrl: String = "",
    val features: List<String> = listOf("No Ads", "TV Logins", "Premium Contents"),
    val priceText: String = "Rs471.0",
    val originalPriceText: String = "554 PKR/month",
    val planDurationText: String = "1 Month Premium TV Pro",
    val countdownSeconds: Long = 262159L,
    val buttonText: String = "Pay Now",
    val actionType: String = "OPEN_PRO",
    val actionTarget: String = "vip_special_offer",
    val frequency: String = "ONCE",
    val startTimestamp: Long = 0L,
    val endTimestamp: Long = 0L,
    val isEnabled: Boolean = false
)
