/*
 * Holds the wording and on/off flag of an invite-code popup, with every field defaulted so that an
 * empty constructor call gives a complete popup.
 */
package com.example.data

/**
 * The generated equals compares all nine fields, id included.
 */
data class InvitePopupConfig(
    val id: String = "popup_first_launch_invite", 
    val title: String = "Enter Invite Code",
    val subtitle: String = "Have a referral or promo code? Enter it below to unlock instant VIP privileges and ad-free streaming.",
    val badgeText: String = "VIP GIFT",
    val placeholderText: String = "ENTER CODE (E.G. VIPPRO30)",
    val buttonText: String = "Redeem VIP Pass",
    val skipText: String = "Skip & Continue Free",
    val rewardText: String = "Instant 30 Days RustBox Pro Access",
    val isEnabled: Boolean = true
)
