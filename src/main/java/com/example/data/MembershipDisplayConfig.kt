/*
 * Holds a title and subtitle for each of three plan tiers (free, premium and vip), and each of the
 * six strings defaults to fixed English display text.
 */
package com.example.data

data class MembershipDisplayConfig(
    val freeTitle: String = "Free Plan",
    val freeSubtitle: String = "Standard 480p streaming · 3 daily downloads",
    val premiumTitle: String = "Premium Basic",
    val premiumSubtitle: String = "Full HD streaming · Unlimited offline save",
    val vipTitle: String = "VIP Ultra",
    val vipSubtitle: String = "4K Ultra HD · Unlimited everything"
)
